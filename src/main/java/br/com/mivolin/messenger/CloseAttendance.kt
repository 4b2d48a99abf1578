/*
 * Delegates straight to MessengerViewModel.closeAttendance and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun closeAttendance(viewModel: MessengerViewModel) = viewModel.closeAttendance()

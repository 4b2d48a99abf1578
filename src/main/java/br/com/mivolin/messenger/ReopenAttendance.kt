/*
 * Delegates straight to MessengerViewModel.reopenAttendance and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun reopenAttendance(viewModel: MessengerViewModel) = viewModel.reopenAttendance()

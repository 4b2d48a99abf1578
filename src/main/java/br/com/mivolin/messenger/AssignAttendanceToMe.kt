/*
 * Delegates straight to MessengerViewModel.assignAttendanceToMe and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun assignAttendanceToMe(viewModel: MessengerViewModel) = viewModel.assignAttendanceToMe()

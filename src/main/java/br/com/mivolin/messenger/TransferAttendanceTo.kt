/*
 * Passes index unchanged to MessengerViewModel.transferAttendanceTo; no bounds check happens here.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun transferAttendanceTo(viewModel: MessengerViewModel, index: Int) = viewModel.transferAttendanceTo(index)

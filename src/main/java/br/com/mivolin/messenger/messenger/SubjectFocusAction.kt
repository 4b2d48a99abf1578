/*
 * Function object that requests focus through the stored subject requester on each call.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.ui.focus.FocusRequester

internal class SubjectFocusAction(val subjectFocusRequester: FocusRequester) : () -> Unit { override fun invoke() { subjectFocusRequester.requestFocus() } }

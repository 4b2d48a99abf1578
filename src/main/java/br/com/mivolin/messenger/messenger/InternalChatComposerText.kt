package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state of the chat composer's text: empty. */
internal fun InternalChatComposerText(): MutableState<String> = mutableStateOf("")

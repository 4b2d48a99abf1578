package br.com.mivolin.messenger

// Callback that deliberately ignores its argument.
internal fun onBooleanIgnored(value: Boolean) {
}

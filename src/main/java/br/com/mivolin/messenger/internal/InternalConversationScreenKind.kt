package br.com.mivolin.messenger.internal

/**
 * Selects which kind of internal conversations is shown.
 */
enum class InternalConversationScreenKind { GROUPS, SUPPORT }

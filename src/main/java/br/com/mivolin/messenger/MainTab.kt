/*
 * Names four fixed tab choices, in a set declaration order.
 */
package br.com.mivolin.messenger

enum class MainTab {
    CONVERSATIONS,
    GROUPS,
    SUPPORT,
    COPILOT,
}

/*
 * A key function that ignores its argument and always returns null.
 */
package br.com.mivolin.messenger.auth

private val NullItemKey: (Any?) -> Nothing? = { null }

/*
 * Serializable optional list of string params; a missing params key decodes as null.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.Serializable

@Serializable
data class SendTemplateRequest(
    val params: List<String>? = null
)

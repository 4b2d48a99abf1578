/*
 * Holds one conversation row as decoded by kotlinx.serialization, with @SerialName mapping the
 * snake_case JSON keys onto Kotlin properties.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConversationMessage(
    val id: Int? = null,
    @SerialName("row_type") val rowType: String? = null,
    @SerialName("sender_admin_id") val senderAdminId: Int? = null,
    @SerialName("sender_name") val senderName: String? = null,
    val direction: String? = null,
    @SerialName("message_type") val messageType: String? = null,
    val text: String? = null,
    @SerialName("delivery_status") val deliveryStatus: String? = null,
    val timestamp: String? = null,
    val media: MessageMedia? = null,
    val localId: String? = null,
    @SerialName("sender_avatar_url") val senderAvatarUrl: String? = null,
)

package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Todos os campos exceto id são opcionais.
@Serializable
data class InboxLead(
    val id: Int,
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    @SerialName("display_deal_name")
    val displayDealName: String? = null,
    @SerialName("deal_name")
    val dealName: String? = null,
    val tcv: Double? = null,
    val labels: List<LeadLabel> = emptyList(),
    @SerialName("stage_name")
    val stageName: String? = null,
    @SerialName("pipeline_id")
    val pipelineId: Int? = null,
    @SerialName("broker_name")
    val brokerName: String? = null,
    @SerialName("attendant_name")
    val attendantName: String? = null,
    @SerialName("conversation_id")
    val conversationId: Int? = null,
    @SerialName("last_message_text")
    val lastMessageText: String? = null,
    @SerialName("last_message_direction")
    val lastMessageDirection: String? = null,
    @SerialName("last_message_at")
    val lastMessageAt: String? = null,
    /** ID da última mensagem inbound do lead. */
    @SerialName("last_inbound_message_id")
    val lastInboundMessageId: Int? = null,
    /** Último inbound visto, segundo o servidor. */
    @SerialName("server_seen_inbound_id")
    val serverSeenInboundId: Int? = null,
    /** TRUE quando o último atendimento do lead foi fechado. */
    @SerialName("attendance_closed")
    val attendanceClosed: Boolean = false,
    val source: String? = null,
    @SerialName("atendente_user_id")
    val atendenteUserId: Int? = null,
    @SerialName("waiting_minutes")
    val waitingMinutes: Int? = null,
    /** Faixa de SLA vinda do backend. */
    @SerialName("sla_bucket")
    val slaBucket: String? = null,
    @SerialName("is_over_sla")
    val isOverSla: Boolean? = null,
    /** Avatar do chat. Null = sem imagem (placeholder). */
    @SerialName("avatar_url")
    val avatarUrl: String? = null,
)

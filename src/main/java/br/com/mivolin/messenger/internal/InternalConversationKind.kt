/*
 * Puts the department and support APIs behind one sealed type, so screen code can hold either
 * backend in a single reference. Both variants offer list, messages, send and read calls, and each
 * builds the request body its endpoint expects from plain arguments. Only the support variant can
 * create tickets. The shared calls are not declared on the parent, so callers must match on the
 * variant to reach them.
 */
package br.com.mivolin.messenger.internal

import retrofit2.Response

/**
 * Sealed wrapper over the two API surfaces. Each variant exposes calls
 * bound to its own backend endpoints.
 */
internal sealed class InternalConversationKind {
    data class Department(private val api: DepartmentChannelsApi) : InternalConversationKind() {
        suspend fun list(): Response<List<InternalConversation>> = api.listConversations()
        suspend fun messages(convId: Int, limit: Int, beforeId: Int?) =
            api.messages(convId, limit, beforeId)
        suspend fun send(convId: Int, body: String) =
            api.sendMessage(convId, SendInternalMessageRequest(body))
        /**
         * A null messageId is passed into the read request unchanged.
         */
        suspend fun read(convId: Int, messageId: Int?) =
            api.markRead(convId, MarkInternalReadRequest(messageId))
    }

    data class Support(private val api: SupportChannelsApi) : InternalConversationKind() {
        suspend fun list(): Response<List<InternalConversation>> = api.listConversations()
        suspend fun messages(convId: Int, limit: Int, beforeId: Int?) =
            api.messages(convId, limit, beforeId)
        suspend fun send(convId: Int, body: String) =
            api.sendMessage(convId, SendInternalMessageRequest(body))
        suspend fun read(convId: Int, messageId: Int?) =
            api.markRead(convId, MarkInternalReadRequest(messageId))
        suspend fun createTicket(subject: String, type: String?) =
            api.createTicket(CreateSupportTicketRequest(subject, type))
    }
}

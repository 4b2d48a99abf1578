/*
 * Exposes the internal-conversation HTTP endpoints as suspend functions that return Result instead
 * of throwing. The kind chosen at construction decides which API each call reaches. Every request
 * goes through the private call wrapper, which turns thrown errors, non-2xx statuses and missing
 * bodies into failures. Ticket creation works only for the Support kind.
 */
package br.com.mivolin.messenger.internal

import br.com.mivolin.messenger.core.network.ApiException
import br.com.mivolin.messenger.core.network.errorMessage
import kotlinx.serialization.json.Json
import retrofit2.Response

/**
 * Acesso HTTP às conversas internas, delegando cada chamada à API de [InternalConversationKind]
 * (Departamento ou Suporte).
 */
class InternalRepository internal constructor(private val kind: InternalConversationKind) {

    /**
     * This instance is used only to build the error text for non-2xx responses; it skips unknown
     * keys.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun fetchConversations(): Result<List<InternalConversation>> = call {
        when (kind) {
            is InternalConversationKind.Department -> kind.list()
            is InternalConversationKind.Support -> kind.list()
        }
    }

    /**
     * The limit and beforeId values are passed unchanged to the kind's messages endpoint.
     */
    suspend fun fetchMessages(convId: Int, limit: Int = 50, beforeId: Int? = null): Result<List<InternalMessage>> = call {
        when (kind) {
            is InternalConversationKind.Department -> kind.messages(convId, limit, beforeId)
            is InternalConversationKind.Support -> kind.messages(convId, limit, beforeId)
        }
    }

    suspend fun sendText(convId: Int, body: String): Result<InternalMessage> = call {
        when (kind) {
            is InternalConversationKind.Department -> kind.send(convId, body)
            is InternalConversationKind.Support -> kind.send(convId, body)
        }
    }

    suspend fun markRead(convId: Int, messageId: Int?): Result<MarkInternalReadResponse> = call {
        when (kind) {
            is InternalConversationKind.Department -> kind.read(convId, messageId)
            is InternalConversationKind.Support -> kind.read(convId, messageId)
        }
    }

    suspend fun createSupportTicket(subject: String, type: String?): Result<InternalConversation> {
        // For a Department kind the safe cast gives null, so the method fails with ApiException
        // without sending any request.
        val api = (kind as? InternalConversationKind.Support)
            ?: return Result.failure(ApiException("Ação disponível apenas para Suporte."))
        return call { api.createTicket(subject, type) }
    }

    /**
     * Empacota chamadas HTTP em [Result]; status não-2xx e body nulo viram [ApiException].
     */
    private suspend fun <T : Any> call(block: suspend () -> retrofit2.Response<T>): Result<T> {
        // The first try catches failures of the request itself; the second catches failures from
        // checking the response.
        val resp = try {
            block()
        } catch (t: Throwable) {
            return Result.failure(t)
        }
        return try {
            if (!resp.isSuccessful) {
                throw ApiException(resp.errorMessage(json))
            }
            // A 2xx response with no body, such as a 204, is still treated as a failure.
            val body = resp.body() ?: throw ApiException("Resposta vazia do servidor.")
            Result.success(body)
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }
}

package br.com.mivolin.messenger.core.network

import br.com.mivolin.messenger.auth.ApiError
import kotlinx.serialization.json.Json
import retrofit2.Response

/**
 * Extrai uma mensagem humana (`detail`) de um corpo de erro da API.
 * Fallback: o próprio corpo bruto.
 */
fun Response<*>.errorMessage(json: Json): String {
    val raw = errorBody()?.string().orEmpty()
    if (raw.isBlank()) return "Falha na comunicacao com o servidor."
    // `detail` é a mensagem humana usada pela UX; sem ela, devolve o corpo bruto.
    val detail = runCatching { json.decodeFromString(ApiError.serializer(), raw).detail }.getOrNull()
    // A null or blank detail, or a body that fails to parse, falls back to the raw text.
    return detail.orEmpty().ifBlank { raw }
}

/**
 * Roda uma chamada da API: o corpo no sucesso; na falha, a mensagem do servidor, ou a de corpo
 * vazio, como [ApiException]. Erros de transporte também viram falha, sem lançar.
 */
suspend fun <T : Any> apiCall(block: suspend () -> Response<T>): Result<T> = runCatching {
    val resp = block()
    if (!resp.isSuccessful) throw ApiException(resp.errorMessage(ApiClient.json))
    resp.body() ?: throw ApiException("Resposta vazia do servidor.")
}

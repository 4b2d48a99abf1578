package br.com.mivolin.messenger.core.network

/**
 * Erro de alto nível para o app: já carrega uma mensagem humana pronta
 * ([message]).
 */
class ApiException(message: String) : Exception(message)

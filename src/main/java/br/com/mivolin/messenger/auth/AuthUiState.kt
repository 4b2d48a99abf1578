package br.com.mivolin.messenger.auth

/**
 * AuthUiState — estado de UI da autenticação.
 */
data class AuthUiState(
    val loading: Boolean = true,
    val authenticated: Boolean = false,
    val authState: AuthState? = null,
    val showAgencyPicker: Boolean = false,
    val error: String? = null,
    val signingIn: Boolean = false,
)

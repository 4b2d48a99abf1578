package br.com.mivolin.messenger.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Sessão do app: restaura com /api/auth/me ao criar, entra, escolhe a agência e sai. O seletor
 * abre sozinho quando a conta tem várias agências e nenhuma foi escolhida.
 */
class AuthViewModel(private val repository: AuthRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Sem sessão salva (ou sem rede) cai no login, sem mensagem de erro.
            val state = repository.me().getOrNull()
            _uiState.value = stateFor(state)
        }
    }

    fun login(email: String, password: String) {
        // `signingIn`, não `loading`: o login continua na tela e os campos sobrevivem a uma senha errada.
        _uiState.update { it.copy(signingIn = true, error = null) }
        viewModelScope.launch {
            repository.login(email, password)
                .onSuccess { _uiState.value = stateFor(it) }
                .onFailure { e -> _uiState.update { it.copy(signingIn = false, error = e.message) } }
        }
    }

    fun selectAgency(agencyId: Int) {
        viewModelScope.launch {
            repository.selectAgency(agencyId)
                .onSuccess { _uiState.value = stateFor(it).copy(showAgencyPicker = false) }
                .onFailure { e -> _uiState.update { it.copy(error = e.message) } }
        }
    }

    fun openAgencyPicker() = _uiState.update { it.copy(showAgencyPicker = it.authenticated) }

    fun closeAgencyPicker() = _uiState.update { it.copy(showAgencyPicker = false) }

    fun logout() {
        viewModelScope.launch {
            repository.logout()
            _uiState.value = AuthUiState(loading = false)
        }
    }

    private fun stateFor(state: AuthState?): AuthUiState {
        val authenticated = state?.authenticated == true
        return AuthUiState(
            loading = false,
            authenticated = authenticated,
            authState = state?.takeIf { authenticated },
            showAgencyPicker = authenticated && state!!.effectiveAgencyId == null && state.agencies.size > 1,
        )
    }

    companion object {
        fun factory(repository: AuthRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AuthViewModel(repository) as T
        }
    }
}

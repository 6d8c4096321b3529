/*
 * Holds the draft text of a new post and the outcome of submitting it, both exposed as read-only
 * StateFlows for the UI to collect. onTextChange replaces the draft. createPost trims and
 * validates the draft, then in viewModelScope asks the repository for a post id and moves the
 * state from Posting to Success or Error. resetState returns the state to Idle, and Factory builds
 * the model with a default CommunityRepository.
 */
package com.belnonia.instrument.features.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.belnonia.instrument.core.analytics.EventLog

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * CreatePostViewModel: Gerencia o estado da tela de criar postagem.
 */
class CreatePostViewModel(
    private val repository: CommunityRepository = CommunityRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow<CreatePostUiState>(CreatePostUiState.Idle)
    val uiState: StateFlow<CreatePostUiState> = _uiState.asStateFlow()

    private val _postText = MutableStateFlow("")
    val postText: StateFlow<String> = _postText.asStateFlow()

    fun onTextChange(text: String) {
        _postText.value = text
    }

    fun createPost(profileId: String) {
        // The length checks run on the trimmed text, so "  ab  " counts as 2 characters and fails
        // the 3-character minimum.
        val text = _postText.value.trim()
        if (text.isEmpty()) {
            _uiState.value = CreatePostUiState.Error("O texto não pode estar vazio")
            return
        }
        if (text.length < 3) {
            _uiState.value = CreatePostUiState.Error("O texto deve ter pelo menos 3 caracteres")
            return
        }
        if (text.length > 5000) {
            _uiState.value = CreatePostUiState.Error("O texto não pode ter mais de 5000 caracteres")
            return
        }

        // Validation failures are set at once, with no coroutine; only a text of 3 to 5000
        // characters reaches the repository.
        viewModelScope.launch {
            _uiState.value = CreatePostUiState.Posting

            val postId = repository.createPost(profileId, text)
            // A null id counts as a failed creation; only a non-null id is logged to EventLog and
            // reported as Success.
            if (postId != null) {
                EventLog.createdPost(postId)
                _uiState.value = CreatePostUiState.Success(postId)
            } else {
                _uiState.value = CreatePostUiState.Error("Erro ao criar postagem. Tente novamente.")
            }
        }
    }

    /**
     * Error and Success stay set until this runs or a later createPost replaces them; onTextChange
     * never clears them.
     */
    fun resetState() {
        _uiState.value = CreatePostUiState.Idle
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CreatePostViewModel() as T
        }
    }
}

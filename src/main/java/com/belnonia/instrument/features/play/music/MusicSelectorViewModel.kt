package com.belnonia.instrument.features.play.music

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.features.play.DeviceMusicRepository
import com.belnonia.instrument.features.play.Music
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MusicSelectorViewModel(
    private val context: Context,
    private val repository: DeviceMusicRepository,
    // Set again by each composition that shows this view model, so a pick reaches its current
    // handler rather than the one from the composition that created the view model.
    var onMusicSelected: (Music) -> Unit
) : ViewModel() {
    // Callback to handle music access errors
    var onMusicAccessError: ((String) -> Unit)? = null
    // UI State
    private val _uiState = MutableStateFlow<MusicSelectorUiState>(MusicSelectorUiState.Loading)
    val uiState: StateFlow<MusicSelectorUiState> = _uiState.asStateFlow()
    init {
        loadRecentMusic()
    }
    /**
     * Each emission replaces the whole state. Collection lasts until viewModelScope is cancelled.
     */
    private fun loadRecentMusic() {
        viewModelScope.launch {
            repository.recentMusic.collect { recentMusicList ->
                _uiState.value = MusicSelectorUiState.Success(recentMusicList)
            }
        }
    }
    /**
     * Neither clearAll nor removeMusic touches _uiState. The list changes only through the
     * getRecentMusic flow.
     */
    fun clearAll() {
        repository.clearRecentMusic()
    }
    fun removeMusic(uri: Uri) {
        repository.removeRecentMusic(uri)
    }
    /**
     * Size and duration stay null when the caller doesn't know them.
     */
    fun selectMusic(uri: Uri, name: String, size: Long? = null, duration: Long? = null) {
        val music = Music(
            uri = uri,
            name = name,
            size = size,
            duration = duration
        )
        // Add to recent music
        repository.addRecentMusic(music)
        // Set as current music
        repository.setCurrentMusic(music)
        // Notify the selection callback
        onMusicSelected(music)
    }
    /**
     * Unlike selectMusic, this doesn't add the item to recent music again.
     */
    fun selectRecentMusic(music: Music) {
        // Check if the URI is still accessible
        val isAccessible = repository.isUriAccessible(music.uri)
        // An unreachable entry is dropped from recents and reported by name. Current music and
        // onMusicSelected are left unchanged. If onMusicAccessError is unset, nothing is reported.
        if (!isAccessible) {
            // Remove from recent music
            repository.removeRecentMusic(music.uri)
            // Call error callback
            onMusicAccessError?.invoke(music.name)
            return
        }
        // Set as current music
        repository.setCurrentMusic(music)
        // Notify the selection callback
        onMusicSelected(music)
    }
}

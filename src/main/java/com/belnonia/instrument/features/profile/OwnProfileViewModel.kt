/*
 * Loads the user's own profile once on creation and exposes it as one OwnProfileStats snapshot
 * through stats. Each loadProfileStats call fetches from ProfileRepository in viewModelScope, and
 * isLoading is true while it runs. showEditSheet is a separate flag set only by openEditSheet and
 * closeEditSheet.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OwnProfileViewModel(
    private val profileId: String,
    private val repository: ProfileRepository = ProfileRepository()
) : ViewModel() {
    private val _stats = MutableStateFlow(OwnProfileStats())
    val stats: StateFlow<OwnProfileStats> = _stats.asStateFlow()

    /**
     * Starts true because init launches the first load at once, so the screen shows loading before
     * any fetch completes.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _showEditSheet = MutableStateFlow(false)
    val showEditSheet: StateFlow<Boolean> = _showEditSheet.asStateFlow()

    init {
        loadProfileStats()
    }

    fun closeEditSheet() {
        _showEditSheet.value = false
    }

    fun loadProfileStats() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                Log.d(TAG, "Carregando estatísticas do perfil: $profileId")

                val profile = repository.getProfile(profileId, null)

                // A null profile leaves stats unchanged, so on first load the screen keeps the
                // empty defaults of zero counts and empty lists.
                if (profile != null) {
                    _stats.value = OwnProfileStats(
                        user = profile.user,
                        socialLinks = profile.socialLinks,
                        followersCount = profile.followersCount,
                        followingCount = profile.followingCount,
                        publishedKits = profile.publishedKits,
                        publishedRecordings = profile.publishedRecordings,
                    )
                    Log.d(TAG, "Estatísticas carregadas: ${profile.followersCount} seguidores")
                }
            } catch (e: Exception) {
                // Failures are only logged, and stats keep their previous value.
                Log.e(TAG, "Erro ao carregar estatísticas", e)
            } finally {
                // Runs after success, a null profile and failure alike, so the loading flag never
                // stays set after a fetch ends.
                _isLoading.value = false
            }
        }
    }

    fun openEditSheet() {
        _showEditSheet.value = true
    }
    companion object {
        private const val TAG = "OwnProfileVM"
    }
    /**
     * Needed because the constructor takes a profile id; the repository falls back to its default
     * instance.
     */
    class Factory(private val profileId: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(OwnProfileViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return OwnProfileViewModel(profileId) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}

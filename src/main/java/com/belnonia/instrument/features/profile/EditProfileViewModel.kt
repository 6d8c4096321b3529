/*
 * Holds the editable copy of one user's profile and writes each part (name, bio, social links,
 * avatar) back through ProfileRepository on its own. The local update methods only change the
 * in-memory flows and set uiState to Editing. Each save method launches a coroutine in
 * viewModelScope that reads the current flow value, calls the repository, sets its own saving flag
 * around the call, and reports Success or Error through the single shared uiState. On creation,
 * init loads the stored profile and applies it only while uiState is still Idle. Factory builds
 * the view model with the default repository.
 */
package com.belnonia.instrument.features.profile

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.create.FileUploadManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The repository defaults to a new ProfileRepository. Factory never passes one, so every instance
 * it builds uses that default.
 */
class EditProfileViewModel(
    private val user: User,
    private val config: InstrumentConfig,
    private val repository: ProfileRepository = ProfileRepository()
) : ViewModel() {

    /**
     * All four save operations write to this one flow. When saves overlap, whichever finishes last
     * decides the message shown.
     */
    private val _uiState = MutableStateFlow<EditProfileUiState>(EditProfileUiState.Idle)
    val uiState: StateFlow<EditProfileUiState> = _uiState.asStateFlow()

    // ===== ESTADOS DE LOADING INDIVIDUAIS =====
    private val _isSavingDisplayName = MutableStateFlow(false)
    val isSavingDisplayName: StateFlow<Boolean> = _isSavingDisplayName.asStateFlow()

    private val _isSavingBio = MutableStateFlow(false)
    val isSavingBio: StateFlow<Boolean> = _isSavingBio.asStateFlow()

    private val _isSavingAvatar = MutableStateFlow(false)
    val isSavingAvatar: StateFlow<Boolean> = _isSavingAvatar.asStateFlow()

    private val _isSavingSocialLinks = MutableStateFlow(false)
    val isSavingSocialLinks: StateFlow<Boolean> = _isSavingSocialLinks.asStateFlow()

    /**
     * Starts from the auth user, with an empty string when name is null. The stored profile loaded
     * in init may replace it.
     */
    private val _displayName = MutableStateFlow(user.name ?: "")
    val displayName: StateFlow<String> = _displayName.asStateFlow()

    private val _bio = MutableStateFlow(user.bio ?: "")
    val bio: StateFlow<String> = _bio.asStateFlow()

    private val _avatarUrl = MutableStateFlow(user.avatarUrl)
    val avatarUrl: StateFlow<String?> = _avatarUrl.asStateFlow()

    /**
     * Stays empty until init loads the stored links, so saving links before that load finishes
     * sends an empty map.
     */
    private val _socialLinks = MutableStateFlow<Map<String, String>>(emptyMap())
    val socialLinks: StateFlow<Map<String, String>> = _socialLinks.asStateFlow()

    /**
     * Starts with instagram selected; every method that rebuilds or removes from this set keeps
     * instagram in it.
     */
    private val _selectedPlatforms = MutableStateFlow<Set<String>>(setOf("instagram"))
    val selectedPlatforms: StateFlow<Set<String>> = _selectedPlatforms.asStateFlow()

    init {
        // The fields start from the stored profiles row, so saving the name, bio or links keeps what is stored
        // (the auth user has no bio and no links) instead of erasing it. Skipped once the user has edited.
        viewModelScope.launch {
            // If the profile lookup returns null, the fields keep the auth user's values and the
            // links stay empty.
            val stored = repository.getProfile(user.id, null) ?: return@launch
            // resetUiState also sets Idle, so a load that returns after a reset would still
            // overwrite the fields.
            if (_uiState.value != EditProfileUiState.Idle) return@launch
            // Only non-null stored values replace the current ones, but the links map is replaced
            // as a whole.
            stored.user.name?.let { _displayName.value = it }
            stored.user.bio?.let { _bio.value = it }
            stored.user.avatarUrl?.let { _avatarUrl.value = it }
            _socialLinks.value = stored.socialLinks
            // Must run after the links are assigned, because it derives the selection from
            // _socialLinks.
            loadSelectedPlatformsFromLinks()
        }
    }

    /**
     * The set ignores a key that is already present, but uiState still becomes Editing. No link
     * entry is created until updateSocialLinkLocal is called.
     */
    fun addPlatform(platformKey: String) {
        val currentPlatforms = _selectedPlatforms.value.toMutableSet()
        currentPlatforms.add(platformKey)
        _selectedPlatforms.value = currentPlatforms
        _uiState.value = EditProfileUiState.Editing
        Log.d(TAG, "Plataforma adicionada: $platformKey")
    }

    /**
     * Carrega as plataformas selecionadas baseado nos links existentes
     */
    fun loadSelectedPlatformsFromLinks() {
        // Replaces the whole selection rather than merging into it. For example, selection
        // {instagram, tiktok} with links {youtube} becomes {youtube, instagram}, dropping tiktok.
        val platformsWithLinks = _socialLinks.value.keys.toMutableSet()
        // Instagram está sempre selecionado
        platformsWithLinks.add("instagram")
        _selectedPlatforms.value = platformsWithLinks
        Log.d(TAG, "Plataformas carregadas: $platformsWithLinks")
    }

    fun removePlatform(platformKey: String) {
        // This guard is what keeps instagram in the selection at all times.
        if (platformKey == "instagram") {
            Log.w(TAG, "Instagram não pode ser removido")
            return
        }

        val currentPlatforms = _selectedPlatforms.value.toMutableSet()
        currentPlatforms.remove(platformKey)
        _selectedPlatforms.value = currentPlatforms

        // Limpa também o link se existir
        val currentLinks = _socialLinks.value.toMutableMap()
        // Dropping the link here means the next saveSocialLinks no longer sends this platform.
        currentLinks.remove(platformKey)
        _socialLinks.value = currentLinks

        _uiState.value = EditProfileUiState.Editing
        Log.d(TAG, "Plataforma removida: $platformKey")
    }

    /**
     * Idle is the state init treats as "no edits yet".
     */
    fun resetUiState() {
        _uiState.value = EditProfileUiState.Idle
    }

    /**
     * Returns the Job so the caller can wait on it or cancel it. The bio sent is the value held
     * when the coroutine runs, not when saveBio was called.
     */
    fun saveBio(): Job =
        viewModelScope.launch {
            try {
                _isSavingBio.value = true
                Log.d(TAG, "Salvando bio")

                val success = repository.updateBio(user.id, _bio.value)

                if (success) {
                    Log.d(TAG, "Bio salva com sucesso")
                    _uiState.value = EditProfileUiState.Success("Bio atualizada com sucesso!")
                } else {
                    Log.e(TAG, "Falha ao salvar bio")
                    _uiState.value = EditProfileUiState.Error("Erro ao atualizar bio")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao salvar bio", e)
                _uiState.value = EditProfileUiState.Error("Erro: ${e.message}")
            } finally {
                // Runs on success, on a false result and on an exception alike, so the flag never
                // stays true after the coroutine ends.
                _isSavingBio.value = false
            }
        }

    /**
     * Same flow as saveBio, but it sends _displayName and toggles _isSavingDisplayName.
     */
    fun saveDisplayName(): Job =
        viewModelScope.launch {
            try {
                _isSavingDisplayName.value = true
                Log.d(TAG, "Salvando display name: ${_displayName.value}")

                val success = repository.updateDisplayName(user.id, _displayName.value)

                if (success) {
                    Log.d(TAG, "Display name salvo com sucesso")
                    _uiState.value = EditProfileUiState.Success("Nome atualizado com sucesso!")
                } else {
                    Log.e(TAG, "Falha ao salvar display name")
                    _uiState.value = EditProfileUiState.Error("Erro ao atualizar nome")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao salvar display name", e)
                _uiState.value = EditProfileUiState.Error("Erro: ${e.message}")
            } finally {
                _isSavingDisplayName.value = false
            }
        }

    /**
     * Same flow as saveBio, but the link map is filtered before it is sent.
     */
    fun saveSocialLinks(): Job =
        viewModelScope.launch {
            try {
                _isSavingSocialLinks.value = true
                Log.d(TAG, "Salvando social links")

                // Remove links vazios ou apenas base URL
                val filteredLinks = _socialLinks.value.filter { (platform, url) ->
                    if (url.isBlank()) {
                        false // Remove se vazio
                    } else {
                        val socialPlatform = SocialPlatform.fromKey(platform)
                        // A non-blank link is kept if its key has no SocialPlatform, if the
                        // platform has an empty baseUrl, or if the url differs from baseUrl and is
                        // longer than it. For example, a url equal to baseUrl is dropped, while
                        // baseUrl plus "name" is kept. A url of the same length as baseUrl, or
                        // shorter, is dropped.
                        socialPlatform == null || 
                        socialPlatform.baseUrl.isEmpty() || 
                        (url != socialPlatform.baseUrl && url.length > socialPlatform.baseUrl.length)
                    }
                }

                Log.d(TAG, "Links filtrados: $filteredLinks")

                // Only the filtered map is sent; _socialLinks itself keeps the entries that were
                // dropped.
                val success = repository.updateSocialLinks(user.id, filteredLinks)

                if (success) {
                    Log.d(TAG, "Social links salvos com sucesso")
                    _uiState.value = EditProfileUiState.Success("Links sociais atualizados!")
                } else {
                    Log.e(TAG, "Falha ao salvar social links")
                    _uiState.value = EditProfileUiState.Error("Erro ao atualizar links")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao salvar social links", e)
                _uiState.value = EditProfileUiState.Error("Erro: ${e.message}")
            } finally {
                _isSavingSocialLinks.value = false
            }
        }

    fun updateBioLocal(bio: String) {
        _bio.value = bio
        _uiState.value = EditProfileUiState.Editing
    }

    fun updateDisplayNameLocal(name: String) {
        _displayName.value = name
        _uiState.value = EditProfileUiState.Editing
    }

    fun updateSocialLinkLocal(platform: String, url: String) {
        val currentLinks = _socialLinks.value.toMutableMap()
        // Removing blank values keeps the map free of empty strings. The platform stays selected,
        // so its field remains on the list.
        if (url.isBlank()) {
            currentLinks.remove(platform)
        } else {
            currentLinks[platform] = url
        }
        _socialLinks.value = currentLinks
        _uiState.value = EditProfileUiState.Editing
    }

    /**
     * Returns no Job, unlike the other saves. It builds a new FileUploadManager from the given
     * context on every call.
     */
    fun uploadAvatarAndUpdateProfile(uri: Uri, context: Context) {
        viewModelScope.launch {
            try {
                _isSavingAvatar.value = true
                Log.d(TAG, "Fazendo upload de avatar")

                val uploadManager = FileUploadManager(context, config)
                // If the upload throws, the repository is never called and _avatarUrl keeps its
                // old value.
                val uploadedUrl = uploadManager.uploadAvatar(uri, user.id)

                Log.d(TAG, "Avatar uploaded: $uploadedUrl")

                val success = repository.updateAvatarUrl(user.id, uploadedUrl)
                if (success) {
                    Log.d(TAG, "Avatar URL atualizada no perfil")
                    // The shown avatar changes only after both the upload and the profile update
                    // succeed.
                    _avatarUrl.value = uploadedUrl
                    _uiState.value = EditProfileUiState.Success("Avatar atualizado com sucesso!")
                } else {
                    Log.e(TAG, "Falha ao atualizar avatar URL")
                    _uiState.value = EditProfileUiState.Error("Erro ao atualizar avatar")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao fazer upload de avatar", e)
                _uiState.value = EditProfileUiState.Error("Erro: ${e.message}")
            } finally {
                _isSavingAvatar.value = false
            }
        }
    }

    companion object {
        private const val TAG = "EditProfileViewModel"
    }

    /**
     * Passes only user and config, so the view model always gets the default ProfileRepository.
     */
    class Factory(
        private val user: User,
        private val config: InstrumentConfig
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also matches a request for a supertype such as ViewModel; any other
            // class gets the exception below.
            if (modelClass.isAssignableFrom(EditProfileViewModel::class.java)) {
                return EditProfileViewModel(user, config) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}

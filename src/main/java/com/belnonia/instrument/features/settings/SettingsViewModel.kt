/*
 * Holds the Settings screen state as one StateFlow, built by merging the settings and premium
 * repository flows, and routes each UI event either to a repository write or to the data clearing
 * manager. On creation, init starts a collector that rebuilds the whole state whenever either
 * source emits. That rebuild carries over the in-flight clear and delete fields from the current
 * value. Theme, haptic and notification changes are only written to the repository and reach the
 * UI through that collector. Clearing data and deleting the account set a busy flag, await the
 * manager's result, then keep that result until a matching dismiss event resets it to null.
 */
package com.belnonia.instrument.features.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.ui.theme.ColorTheme
import com.belnonia.instrument.core.utils.DataClearingManager
import com.belnonia.instrument.features.premium.PremiumRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Settings screen.
 * Handles user preferences, app version, and data management.
 */
class SettingsViewModel(
    private val settingsRepository: SettingsRepository,
    private val premiumRepository: PremiumRepository,
    private val dataClearingManager: DataClearingManager,
    private val appVersion: String
) : ViewModel() {

    /**
     * Only appVersion is set here; every other field keeps SettingsUiState's defaults until the
     * combined flow first emits.
     */
    private val _uiState = MutableStateFlow(
        SettingsUiState(appVersion = appVersion)
    )
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        // Started from init so repository values arrive as soon as the ViewModel exists; the
        // collection stops when viewModelScope is cancelled.
        collectSettings()
    }

    /**
     * Handle settings events.
     */
    fun onEvent(event: SettingsEvent) {
        when (event) {
            is SettingsEvent.SetColorTheme -> setColorTheme(event.theme)
            is SettingsEvent.SetHapticFeedback -> setHapticFeedback(event.enabled)
            is SettingsEvent.SetNotifications -> setNotifications(event.enabled)
            is SettingsEvent.ClearAllData -> clearAllData()
            is SettingsEvent.DismissClearResult -> dismissClearResult()
            is SettingsEvent.DeleteAccount -> deleteAccount()
            is SettingsEvent.DismissDeleteAccountResult -> dismissDeleteAccountResult()
        }
    }

    /**
     * Collect settings and premium state.
     */
    private fun collectSettings() {
        viewModelScope.launch {
            // combine emits only after both flows have produced a value, then again on each change
            // to either. The clear and delete fields are read back from _uiState, so a settings
            // change during a clear or delete does not reset them.
            combine(
                settingsRepository.settingsState,
                premiumRepository.premiumState
            ) { settings, premium ->
                SettingsUiState(
                    colorTheme = settings.colorTheme,
                    hapticFeedbackEnabled = settings.hapticFeedbackEnabled,
                    notificationsEnabled = settings.notificationsEnabled,
                    isPremium = premium.isPremium,
                    premiumState = premium,
                    appVersion = appVersion,
                    isClearing = _uiState.value.isClearing,
                    clearSuccess = _uiState.value.clearSuccess,
                    isDeletingAccount = _uiState.value.isDeletingAccount,
                    deleteAccountSuccess = _uiState.value.deleteAccountSuccess
                )
            }.collect { newState ->
                _uiState.value = newState
            }
        }
    }

    /**
     * The premium check reads isPremium from the last combined state, so before the first premium
     * emission it uses the initial state's value. A rejected theme is dropped with no state
     * change.
     */
    private fun setColorTheme(theme: ColorTheme) {
        // Prevent free users from selecting premium themes
        if (theme.isPremiumOnly && !_uiState.value.isPremium) return
        // No local update: the new theme appears only when the repository flow re-emits through
        // collectSettings.
        viewModelScope.launch {
            settingsRepository.setColorTheme(theme)
        }
    }

    private fun setHapticFeedback(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setHapticFeedbackEnabled(enabled)
        }
    }

    private fun setNotifications(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setNotificationsEnabled(enabled)
        }
    }

    private fun clearAllData() {
        viewModelScope.launch {
            // The old result is nulled first so it is not shown while this run is in progress.
            // Example: clearSuccess=false becomes null with isClearing=true, and after the manager
            // returns true it becomes isClearing=false, clearSuccess=true.
            _uiState.update { it.copy(isClearing = true, clearSuccess = null) }
            val success = dataClearingManager.clearAllData()
            _uiState.update { it.copy(isClearing = false, clearSuccess = success) }
        }
    }

    private fun dismissClearResult() {
        // Only the result is reset; isClearing is left as is.
        _uiState.update { it.copy(clearSuccess = null) }
    }

    private fun deleteAccount() {
        viewModelScope.launch {
            // This follows the same busy-then-result sequence as clearAllData, applied to the
            // delete-account fields.
            _uiState.update { it.copy(isDeletingAccount = true, deleteAccountSuccess = null) }
            val success = dataClearingManager.deleteAccount()
            _uiState.update { it.copy(isDeletingAccount = false, deleteAccountSuccess = success) }
        }
    }

    private fun dismissDeleteAccountResult() {
        _uiState.update { it.copy(deleteAccountSuccess = null) }
    }
}

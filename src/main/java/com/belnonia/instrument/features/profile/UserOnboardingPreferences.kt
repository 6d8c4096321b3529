package com.belnonia.instrument.features.profile

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The top-level delegate gives one DataStore per process for the "user_onboarding" file.
 */
private val Context.userOnboardingDataStore: DataStore<Preferences> by preferencesDataStore("user_onboarding")

/**
 * Sistema de persistência para onboarding do usuário.
 */
class UserOnboardingPreferences(private val context: Context) {

    /**
     * Serializes the mark and reset writes made through this instance; reads take no lock.
     */
    private val mutex = Mutex()

    companion object {
        private const val TAG = "UserOnboardingPrefs"

        // Keys para diferentes aspectos do onboarding
        private const val HAS_COMPLETED_PROFILE_KEY = "has_completed_profile_once"
        // These strings are the stored key names; changing one leaves the old value unread and the
        // flag back at false.
        private const val HAS_SEEN_SUGGESTIONS_KEY = "has_seen_profile_suggestions"
        private const val HAS_SEEN_EDIT_SHEET_KEY = "has_seen_edit_sheet_once"
    }

    // Keys
    private val hasCompletedProfileKey = booleanPreferencesKey(HAS_COMPLETED_PROFILE_KEY)
    private val hasSeenSuggestionsKey = booleanPreferencesKey(HAS_SEEN_SUGGESTIONS_KEY)
    private val hasSeenEditSheetKey = booleanPreferencesKey(HAS_SEEN_EDIT_SHEET_KEY)

    /**
     * Verifica se o usuário já completou seu perfil pelo menos uma vez.
     */
    suspend fun hasCompletedProfile(): Boolean {
        // first() returns the stored value at call time and stops collecting.
        return observeHasCompletedProfile().first().also { hasCompleted ->
            Log.d(TAG, "🔍 hasCompletedProfile() = $hasCompleted")
        }
    }

    /**
     * Verifica se o usuário já viu o sheet de edição.
     */
    suspend fun hasSeenEditSheet(): Boolean {
        return observeHasSeenEditSheet().first().also { hasSeen ->
            Log.d(TAG, "🔍 hasSeenEditSheet() = $hasSeen")
        }
    }

    /**
     * Verifica se o usuário já viu as sugestões.
     */
    suspend fun hasSeenSuggestions(): Boolean {
        return observeHasSeenSuggestions().first()
    }

    /**
     * Marca que o sheet de edição foi visto.
     */
    suspend fun markEditSheetSeen() {
        mutex.withLock {
            // Write failures are logged and swallowed, so the caller never sees an error and the
            // flag stays false.
            try {
                context.userOnboardingDataStore.edit { preferences ->
                    preferences[hasSeenEditSheetKey] = true
                }
                Log.d(TAG, "✅ EditSheet marcado como visto")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao marcar EditSheet como visto", e)
            }
        }
    }

    /**
     * Marca que o perfil foi completado pelo menos uma vez.
     */
    suspend fun markProfileCompleted() {
        mutex.withLock {
            try {
                context.userOnboardingDataStore.edit { preferences ->
                    preferences[hasCompletedProfileKey] = true
                }
                Log.d(TAG, "✅ Perfil marcado como completado")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao marcar perfil como completado", e)
            }
        }
    }

    /**
     * Marca que as sugestões foram vistas.
     */
    suspend fun markSuggestionsSeen() {
        mutex.withLock {
            try {
                context.userOnboardingDataStore.edit { preferences ->
                    preferences[hasSeenSuggestionsKey] = true
                }
                Log.d(TAG, "✅ Sugestões marcadas como vistas")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao marcar sugestões como vistas", e)
            }
        }
    }

    /**
     * Observa mudanças no status de perfil completado.
     */
    fun observeHasCompletedProfile(): Flow<Boolean> {
        // A missing key reads as false, so a fresh install and a reset look the same.
        return context.userOnboardingDataStore.data.map { preferences ->
            preferences[hasCompletedProfileKey] ?: false
        }
    }

    /**
     * Observa mudanças no status de EditSheet visto.
     */
    fun observeHasSeenEditSheet(): Flow<Boolean> {
        return context.userOnboardingDataStore.data.map { preferences ->
            preferences[hasSeenEditSheetKey] ?: false
        }
    }

    /**
     * Observa mudanças no status de sugestões vistas.
     */
    fun observeHasSeenSuggestions(): Flow<Boolean> {
        return context.userOnboardingDataStore.data.map { preferences ->
            preferences[hasSeenSuggestionsKey] ?: false
        }
    }

    /**
     * Reset completo dos dados de onboarding.
     */
    suspend fun reset() {
        mutex.withLock {
            try {
                // clear() drops every key in this DataStore, not only the three flags above, so
                // all reads return false afterwards.
                context.userOnboardingDataStore.edit { preferences ->
                    preferences.clear()
                }
                Log.d(TAG, "🗑️ Dados de onboarding resetados")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao resetar onboarding", e)
            }
        }
    }
}

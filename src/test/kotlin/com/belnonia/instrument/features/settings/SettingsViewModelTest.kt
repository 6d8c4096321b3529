/*
 * Drives SettingsViewModel through onEvent, using real settings and premium repositories, a
 * DataClearingManager and an in-test signed-in user. Events are handled asynchronously, so each
 * test waits on uiState with awaitMain before it checks storage, the files directory, the backend
 * or the auth state. freshBackend and clearAllSettings run before each test, so the defaults and
 * Ana's profile row are in place.
 */
package com.belnonia.instrument.features.settings

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.core.ui.theme.ColorTheme
import com.belnonia.instrument.core.utils.DataClearingManager
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.AuthRepository
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.premium.PremiumRepository
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.testConfig
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.json.JsonObject
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val settings = SettingsRepository(context)
    private val premium = PremiumRepository(context, testConfig())
    private val auth = SignedInUser()
    /**
     * The view model and the clearing manager share one settings repository and one auth object,
     * so the effects of clearing can be read back through them.
     */
    private val viewModel = SettingsViewModel(settings, premium, DataClearingManager(context, settings, auth), "1.0")

    /** A signed-in user; signing out empties authState. */
    private class SignedInUser : AuthRepository {
        // Starts signed in as Ana. authState is the only state: signOut empties it, and every
        // other member reads from it.
        override val authState = MutableStateFlow<User?>(User(ANA, "ana@example.com", "Ana Souza", null))
        override suspend fun signInWithGoogle() = Result.failure<User>(UnsupportedOperationException())
        override suspend fun signOut() = Result.success(Unit).also { authState.value = null }
        override suspend fun getCurrentUser() = authState.value
        override suspend fun isAuthenticated() = authState.value != null
    }

    @Before
    fun resetSettings() = runBlocking {
        freshBackend(context)
        settings.clearAllSettings()
    }

    @Test
    fun settingsAreSavedAndReadBack() {
        viewModel.onEvent(SettingsEvent.SetHapticFeedback(false))
        viewModel.onEvent(SettingsEvent.SetNotifications(false))
        awaitMain { !viewModel.uiState.value.hapticFeedbackEnabled && !viewModel.uiState.value.notificationsEnabled }

        // Read through a new SettingsRepository, to show the values were stored and are not just
        // held by this instance. The theme stays at its default.
        val stored = runBlocking { SettingsRepository(context).settingsState.first() }
        assertEquals(SettingsState(ColorTheme.TEAL_PRODUCTION, false, false), stored)
    }

    @Test
    fun premiumOnlyThemeIsRefusedForAFreeUserAndSavedForAPremiumOne() {
        val premiumTheme = ColorTheme.entries.first { it.isPremiumOnly }

        viewModel.onEvent(SettingsEvent.SetColorTheme(premiumTheme))
        // The test waits for this later haptic change as its sign that the theme event before it
        // was handled.
        viewModel.onEvent(SettingsEvent.SetHapticFeedback(false))
        awaitMain { !viewModel.uiState.value.hapticFeedbackEnabled }
        assertEquals(ColorTheme.TEAL_PRODUCTION, runBlocking { settings.colorTheme.first() })

        // Once premium is on and the view model has seen it, the same theme is accepted and
        // stored.
        premium.debugSetPremium(true)
        awaitMain { viewModel.uiState.value.isPremium }
        viewModel.onEvent(SettingsEvent.SetColorTheme(premiumTheme))
        awaitMain { viewModel.uiState.value.colorTheme == premiumTheme }
        assertEquals(premiumTheme, runBlocking { SettingsRepository(context).colorTheme.first() })
    }

    @Test
    fun clearingDataSignsOutResetsSettingsAndDeletesDownloads() {
        runBlocking { settings.setHapticFeedbackEnabled(false) }
        // A file under filesDir/loops, which clearing must delete.
        val download = File(context.filesDir, "loops/l1.mp3").apply { parentFile!!.mkdirs(); writeText("mp3") }

        viewModel.onEvent(SettingsEvent.ClearAllData)
        awaitMain { viewModel.uiState.value.clearSuccess != null }

        assertEquals(true, viewModel.uiState.value.clearSuccess)
        assertFalse(download.exists())
        // Haptic feedback is back to its default of on, and the user has been signed out.
        assertTrue(runBlocking { settings.settingsState.first() }.hapticFeedbackEnabled)
        assertNull(auth.authState.value)
    }

    @Test
    fun deletingTheAccountDeletesTheProfileRowThenClearsData() {
        viewModel.onEvent(SettingsEvent.DeleteAccount)
        awaitMain { viewModel.uiState.value.deleteAccountSuccess != null }

        assertEquals(true, viewModel.uiState.value.deleteAccountSuccess)
        val profile = runBlocking {
            // Reading Ana's profile row returns nothing once the row is deleted.
            SupabaseClientProvider.instance.from("profiles").select { filter { eq("id", ANA) } }.decodeList<JsonObject>()
        }
        assertEquals(emptyList<JsonObject>(), profile)
        assertNull(auth.authState.value)
    }
}

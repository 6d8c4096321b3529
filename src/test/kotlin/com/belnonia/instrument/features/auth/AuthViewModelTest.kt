/*
 * Drives AuthViewModel from a session opened before it is built through to sign-out. Before each
 * test, freshBackend drops any session and preferences.reset() clears the onboarding state. The
 * test therefore expects isFirstLogin to be true.
 */
package com.belnonia.instrument.features.auth

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.profile.UserOnboardingPreferences
import com.belnonia.instrument.freshBackend
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val preferences = UserOnboardingPreferences(context)

    @Before
    fun backend() {
        freshBackend(context)
        runBlocking { preferences.reset() }
    }

    @Test
    fun aSignedInAccountIsAuthenticatedUntilItSignsOut() {
        signInAs("ana@example.com")
        val viewModel = AuthViewModel(SupabaseAuthRepository(SupabaseClientProvider.instance), preferences)

        // The view model reaches Authenticated asynchronously, so the main looper runs until it
        // does.
        awaitMain { viewModel.uiState.value is AuthUiState.Authenticated }
        val state = viewModel.uiState.value as AuthUiState.Authenticated
        // avatarUrl is taken from the state itself, so the equality covers the other fields, and
        // only the URL's ending is checked below.
        assertEquals(User(ANA, "ana@example.com", "Ana Souza", state.user.avatarUrl, "google"), state.user)
        assertTrue(state.user.avatarUrl!!.endsWith("$ANA.png"))
        assertTrue(state.isFirstLogin)

        viewModel.onEvent(AuthEvent.SignOut)

        // Sign-out must also leave the client without a session, not just change uiState.
        awaitMain { viewModel.uiState.value == AuthUiState.Unauthenticated }
        assertNull(SupabaseClientProvider.instance.auth.currentSessionOrNull())
    }
}

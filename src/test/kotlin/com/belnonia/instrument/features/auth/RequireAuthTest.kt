/*
 * Drives RequireAuth inside the nav host that showInApp builds. The gate sits at route
 * "comunidade", and a second route, "profile_completion", shows placeholder text, so each outcome
 * is read from the text on screen. Each test starts from a reset backend and cleared onboarding
 * preferences. Marking the profile completed, or signing in before composing, decides the outcome.
 * The content lambda prints the user id it receives, so the text also shows which account got
 * through.
 */
package com.belnonia.instrument.features.auth

import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.R
import com.belnonia.instrument.core.auth.RequireAuth
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.profile.UserOnboardingPreferences
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.showInApp
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The sign-in gate in front of the community (and the other screens behind sign-in), as the NavHost hosts it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequireAuthTest {
    @get:Rule
    val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun backend() {
        freshBackend(context)
        runBlocking { UserOnboardingPreferences(context).reset() }
    }

    private fun gate(repository: AuthRepository?) =
        compose.showInApp("comunidade", { composable("profile_completion") { Text("completar perfil") } }, auth = repository) {
            RequireAuth { userId -> Text("feed de $userId") }
        }

    private fun awaitText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun withoutAnAuthRepositoryTheGateShowsAnError() {
        // The error text is checked right away, without awaitText.
        gate(null)

        compose.onNodeWithText(context.getString(R.string.error_loading_auth)).assertExists()
    }

    @Test
    fun signingInWithGoogleOpensTheGateForTheTestAccount() {
        runBlocking { UserOnboardingPreferences(context).markProfileCompleted() }
        gate(SupabaseAuthRepository(SupabaseClientProvider.instance))

        // Here the Google button signs in the ANA account, as the expected text shows.
        compose.onNodeWithText(context.getString(R.string.login_google_button)).performClick()

        awaitText("feed de $ANA")
    }

    @Test
    fun aFirstSignInWithoutACompletedProfileGoesToProfileCompletion() {
        // The preferences stay reset, so after sign-in the gate navigates to profile_completion
        // instead of showing the content.
        gate(SupabaseAuthRepository(SupabaseClientProvider.instance))

        compose.onNodeWithText(context.getString(R.string.login_google_button)).performClick()

        awaitText("completar perfil")
    }

    @Test
    fun aSignedInUserWithACompletedProfileGetsTheContent() {
        runBlocking { UserOnboardingPreferences(context).markProfileCompleted() }
        signInAs("bruno@example.com")

        gate(SupabaseAuthRepository(SupabaseClientProvider.instance))

        awaitText("feed de $BRUNO")
    }
}

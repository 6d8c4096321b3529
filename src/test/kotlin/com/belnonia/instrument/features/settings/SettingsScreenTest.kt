/*
 * Renders SettingsScreen with Compose and clicks through two of its dialogs. The settings and
 * premium repositories come in through composition locals, together with an auth repository that
 * has nobody signed in. Settings are cleared before composing so the screen starts from its
 * defaults. One test checks that a free user's choice of a premium theme is refused. The other
 * checks that deleting the account without a user reports a failure, and that the message can be
 * dismissed.
 */
package com.belnonia.instrument.features.settings

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.R
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.ui.theme.ColorTheme
import com.belnonia.instrument.features.auth.AuthRepository
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.premium.PremiumRepository
import com.belnonia.instrument.testConfig
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * SettingsScreen as a free user with nobody signed in sees it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val settings = SettingsRepository(context)
    private val premium = PremiumRepository(context, testConfig())

    /** Nobody signed in. */
    private object SignedOut : AuthRepository {
        override val authState = flowOf<User?>(null)
        // Every member answers as if no user exists, and signing in always fails.
        override suspend fun signInWithGoogle() = Result.failure<User>(UnsupportedOperationException())
        override suspend fun signOut() = Result.success(Unit)
        override suspend fun getCurrentUser(): User? = null
        override suspend fun isAuthenticated() = false
    }

    @Before
    fun showSettings() {
        // Clearing first puts the theme at its default, TEAL_PRODUCTION, which the first test
        // expects to stay unchanged.
        runBlocking { settings.clearAllSettings() }
        compose.setContent {
            CompositionLocalProvider(
                LocalSettingsRepository provides settings,
                LocalPremiumRepository provides premium,
                LocalAuthRepository provides SignedOut,
            ) { SettingsScreen() }
        }
    }

    private fun text(id: Int) = compose.onNodeWithText(context.getString(id))

    @Test
    fun aFreeUserPickingAPremiumThemeInTheDialogKeepsTheFreeTheme() {
        text(R.string.settings_color_theme).performClick()
        text(R.string.theme_indigo).performClick()
        // Waits for the click's effects to settle before the stored theme is read.
        compose.waitForIdle()

        assertEquals(ColorTheme.TEAL_PRODUCTION, runBlocking { settings.colorTheme.first() })
        text(R.string.settings_theme_premium_only).assertExists()
    }

    @Test
    fun deletingTheAccountWhileSignedOutReportsTheFailure() {
        // Scrolled into view first, since the delete entry can lie below the visible part of the
        // screen.
        text(R.string.settings_delete_account).performScrollTo().performClick()
        text(R.string.action_delete).performClick()
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText(context.getString(R.string.settings_delete_account_failed))
                .fetchSemanticsNodes().isNotEmpty()
        }

        text(R.string.settings_ok).performClick()
        // OK dismisses the failure dialog.
        text(R.string.settings_delete_account_failed).assertDoesNotExist()
    }
}

/*
 * Drives the profile screens through Compose UI tests under Robolectric: the follow button, the
 * recordings tab, the avatar dialog and kit tiles of a public profile, then the search and
 * suggestions screens. show hands a screen to showInApp together with a small nav graph whose
 * routes render plain text, so a test can confirm a navigation by waiting for that text. Each test
 * finds nodes by their visible text and waits with awaitText for asynchronous loads. It then
 * checks the effect on screen or reads it straight from ProfileRepository.
 */
package com.belnonia.instrument.features.profile

import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.R
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.BRUNO
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.showInApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The profile screens as the app composes them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileScreensTest {
    @get:Rule
    val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val repository = ProfileRepository()

    @Before
    fun backend() = freshBackend(context)

    /**
     * Routes the screens navigate to. The public-profile route reads userId from its arguments and
     * falls back to empty. The player route shows "tocar" plus the kit id, and the kit-center
     * route shows "central de kits", as marker texts for the tests to wait on.
     */
    private fun show(content: @Composable () -> Unit) = compose.showInApp("start", {
        composable("public_profile/{userId}") { PublicProfileScreen(it.arguments?.getString("userId").orEmpty(), {}) }
        composable("play_kit/{kitId}/{kitType}") { Text("tocar ${it.arguments?.getString("kitId")}") }
        composable("kit_center") { Text("central de kits") }
    }, content = content)

    // The main looper's clock runs too, for the view models' waits (the search's debounce).
    private fun awaitText(text: String) =
        awaitMain(30_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aPublicProfileFollowsFromItsHeaderAndSaysSo() {
        val carla = signInAs("carla@example.com")
        show { PublicProfileScreen(BRUNO, {}) }
        awaitText("Cajón e groove")
        awaitText(context.getString(R.string.follow_button))

        compose.onNodeWithText(context.getString(R.string.follow_button)).performClick()

        // Carla did not follow Bruno before, so his follower count on the server moves from 1 to
        // 2, read back with Carla as the viewer.
        awaitText("Seguindo Bruno Lima")
        assertEquals(2, runBlocking { repository.getProfile(BRUNO, carla)!!.followersCount })
    }

    @Test
    fun aPublicProfilesRecordingsTabListsItsPublishedRecordings() {
        show { PublicProfileScreen(BRUNO, {}) }
        // The tab label carries the number of Bruno's published recordings, which is one in the
        // seed.
        awaitText("Gravações (1)")
        compose.onNodeWithText("Gravações (1)").performClick()
        awaitText("Samba na conga")
    }

    @Test
    fun aPublicProfilesKitOpensInThePlayerAndItsAvatarEnlarges() {
        show { PublicProfileScreen(ANA, {}) }
        awaitText("Groove da Ana")
        // The avatar is found by its content description, the user's name. Tapping it opens the
        // enlarged view, which "Fechar" closes again.
        compose.onNodeWithContentDescription("Ana Souza").performClick()
        awaitText("Fechar")
        compose.onNodeWithText("Fechar").performClick()

        // The page's list scrolled to its pager, under the header.
        compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(1)
        compose.onNodeWithText("Groove da Ana").performClick()
        // The player route's marker text shows that the tap navigated with this kit's id.
        awaitText("tocar kit-ana-groove")
    }

    @Test
    fun searchFindsAProfileByItsBioAndOpensIt() {
        signInAs("ana@example.com")
        show { ProfileSearchScreen() }
        awaitText("Bruno Lima")

        compose.onNode(hasSetTextAction()).performTextInput("ritmos")

        // Waits for Bruno to drop out first, so the later match on Carla comes from the "ritmos"
        // results and not from the list shown before typing.
        awaitMain(30_000) { compose.onAllNodesWithText("Bruno Lima").fetchSemanticsNodes().isEmpty() }
        awaitText("Carla Dias")
        compose.onNodeWithText("Carla Dias", substring = true).performClick()
        awaitText("Professora de ritmos")
        awaitText("Seguidores")
    }

    @Test
    fun suggestionsFollowAndContinueToTheAppOnce() {
        val carla = signInAs("carla@example.com")
        show { ProfileSuggestionsScreen() }
        awaitText("Bruno Lima")

        compose.onNodeWithText(context.getString(R.string.follow_button)).performClick()
        awaitText(context.getString(R.string.following_button))
        // The follow is written in the background, so the repository is polled until Bruno appears
        // among Carla's followed ids.
        compose.waitUntil(30_000) { runBlocking { repository.getFollowingIds(carla) }.contains(BRUNO) }

        compose.onNodeWithText("Continuar").performClick()
        awaitText("central de kits")
        // Continuing must do two things: navigate to the kit center and record that the
        // suggestions were seen.
        assertTrue(runBlocking { UserOnboardingPreferences(context).hasSeenSuggestions() })
    }
}

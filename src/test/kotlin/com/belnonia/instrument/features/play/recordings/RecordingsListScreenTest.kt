/*
 * Runs RecordingsListScreen inside the app's navigation through showInApp, on a freshly reset
 * backend, with recordings saved through savedRecording. One test taps a listed recording and
 * checks that navigation reaches RECORDING_DONE with that project's id. The other narrows the list
 * with a search. It then checks that the first card's publish dialog is prefilled with the name of
 * the recording the card now shows.
 */
package com.belnonia.instrument.features.play.recordings

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.showInApp
import com.belnonia.instrument.testConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordingsListScreenTest {
    @get:org.junit.Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun theRecordingsRouteListsTheLocalRecordingsAndOpensOne() {
        freshBackend(rule.activity)
        val config = testConfig()
        // The returned project's id is compared later with the navigation argument.
        val project = savedRecording(RecordingRepositoryImpl(rule.activity, config), rule.activity.application, "44444444-screen", "Old jam", 1_000)
        lateinit var navController: NavHostController
        // The extra graph entry gives RECORDING_DONE a plain screen so navigation to it can
        // resolve. The controller is captured from inside the composition.
        rule.showInApp(InstrumentDestinations.RECORDINGS, { composable(InstrumentDestinations.RECORDING_DONE) { Text("done") } }) {
            navController = LocalNavController.current!!
            RecordingsListScreen()
        }

        rule.onNodeWithText("Minhas gravações").assertIsDisplayed()
        // The list loads asynchronously, so the test polls for up to 10 s before clicking.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Old jam").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Old jam").performClick()
        rule.waitUntil(10_000) { navController.currentDestination?.route == InstrumentDestinations.RECORDING_DONE }
        // The destination receives the project's id as its projectId argument.
        assertEquals(project.id, navController.currentBackStackEntry!!.arguments!!.getString("projectId"))
    }

    @Test
    fun aCardsPublishDialogOffersTheNameOfTheRecordingTheCardNowShows() {
        freshBackend(rule.activity)
        val repository = RecordingRepositoryImpl(rule.activity, testConfig())
        savedRecording(repository, rule.activity.application, "55555555-older", "Old jam", 1_000)
        // With createdAt 2000 against 1000, the newer recording sorts first and fills the first
        // card.
        savedRecording(repository, rule.activity.application, "66666666-newer", "New jam", 2_000)
        lateinit var model: RecordingsListViewModel
        rule.showInApp(InstrumentDestinations.RECORDINGS, {}) {
            RecordingsListScreen()
            // Resolved in the same composition as the screen, so the test can drive the search on
            // the model the screen displays.
            model = viewModel()
        }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("New jam").fetchSemanticsNodes().isNotEmpty() }

        // The search leaves the older recording alone, in the first card, which showed the newer one.
        rule.runOnIdle { model.onSearchQueryChange("old") }
        // Waiting for "New jam" to vanish confirms the first card has been recomposed with the
        // older recording.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("New jam").fetchSemanticsNodes().isEmpty() }
        // The card's buttons in order: play, share, publish, delete.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("Publicar")), useUnmergedTree = true)[2].performClick()

        // A text field holding "Old jam" shows the dialog took the name of the card's current
        // recording.
        rule.onNode(hasSetTextAction() and hasText("Old jam")).assertExists()
    }
}

/*
 * Runs the user's kit list and the kit editor inside the app's navigation, with a real
 * ComponentActivity under Robolectric. app starts at "criar", where RequireAuth hands the
 * signed-in user id to a ListUserKitsViewModel built by its factory, and the factory's callback
 * navigates to the editor route. edit_kit hosts the real EditKitScreen with an optional kitId
 * (refreshAfter defaults to false), while play_kit is replaced by a Text "play <kitId> <kitType>"
 * that tests look for. Results are checked by loading the stored kit through
 * KitEditorRepositoryImpl and UserKitsRepositoryImpl.
 */
package com.belnonia.instrument.features.create

import androidx.activity.ComponentActivity
import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.belnonia.instrument.R
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.auth.RequireAuth
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.create.edit.EditKitScreen
import com.belnonia.instrument.features.profile.UserOnboardingPreferences
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.showInApp
import com.belnonia.instrument.testConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The user's kits and the kit editor as the app's NavHost hosts them ("criar", "edit_kit?...", "play_kit/..."). */
@RunWith(RobolectricTestRunner::class)
// Wide enough for the kit cards to sit side by side on the screen.
@Config(application = Application::class, qualifiers = "w720dp-h1280dp")
class ListUserKitsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Shared with the repositories that read kits back, so their URLs match the ones the screens
     * use.
     */
    private val config = testConfig()
    /**
     * Assigned during composition in app, so it can only be used after app() has composed.
     */
    private lateinit var navigator: NavHostController

    @Before
    fun backend() {
        freshBackend(rule.activity)
        signInAs("ana@example.com")
        runBlocking { UserOnboardingPreferences(rule.activity).markProfileCompleted() }
    }

    private fun app() = rule.showInApp("criar", {
        composable(
            "edit_kit?kitId={kitId}&refreshAfter={refreshAfter}",
            arguments = listOf(
                navArgument("kitId") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("refreshAfter") { type = NavType.BoolType; defaultValue = false },
            ),
        ) { entry -> EditKitScreen(entry.arguments?.getString("kitId")) }
        composable("play_kit/{kitId}/{kitType}") { entry ->
            Text("play ${entry.arguments?.getString("kitId")} ${entry.arguments?.getString("kitType")}")
        }
    }) {
        // The !! throws if no NavController is provided to the content.
        navigator = LocalNavController.current!!
        RequireAuth { userId ->
            val vm: ListUserKitsViewModel = viewModel(
                factory = ListUserKitsViewModelFactory(rule.activity, config, userId, { kitId ->
                    navigator.navigate(InstrumentDestinations.editKitRoute(kitId))
                }),
            )
            // Both the view model and the screen sit inside RequireAuth, which supplies userId.
            ListUserKitsScreen(vm)
        }
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun string(id: Int) = rule.activity.getString(id)

    @Test
    fun aNewKitIsMadeInTheEditorFromPresetsAndTheListShowsItOnReturn() {
        app()
        // Ana's kit shows once the first load finishes; this wait allows 20 seconds.
        awaitMain(20_000) { shows("Groove da Ana") }

        // The add button: the only clickable node with neither text nor description.
        rule.onNode(
            hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
                SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription),
        ).performClick()
        // Waits on the route rather than a node. The editor route starts with edit_kit whatever
        // its arguments are.
        awaitMain { navigator.currentDestination?.route?.startsWith("edit_kit") == true }
        // Adds one pad, selects it as "Pad 1" and opens its options menu.
        rule.onNodeWithContentDescription("Add Pad to Kit").performClick()
        rule.onNodeWithContentDescription("Pad 1").performClick()
        rule.onNodeWithContentDescription(string(R.string.more_options)).performClick()

        // Picks the first preset image and then the first preset sound for the pad.
        rule.onNodeWithText("Add/Change Image").performClick()
        rule.onNodeWithText(string(R.string.tab_presets)).performClick()
        awaitMain { rule.onAllNodesWithContentDescription("Conga grave").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription("Conga grave")[0].performClick()
        rule.onNodeWithText("Add/Change Sound").performClick()
        rule.onNodeWithText(string(R.string.tab_presets)).performClick()
        rule.onAllNodesWithText("Conga aguda")[0].performClick()
        // Lets the selections settle before finishing the edit.
        rule.waitForIdle()

        // Finishing opens the kit info dialog, where the default name "Novo Kit" is replaced.
        rule.onNodeWithContentDescription("Complete Changes").performClick()
        awaitMain { shows(string(R.string.kit_info_title)) }
        rule.onNode(hasSetTextAction() and hasText("Novo Kit")).performTextReplacement("Baião")
        rule.onNodeWithText(string(R.string.action_save)).performClick()

        // Saving must go back to "criar" with the new name listed.
        awaitMain(30_000) { shows("Baião") && navigator.currentDestination?.route == "criar" }
        val saved = runBlocking {
            KitEditorRepositoryImpl(config, FileUploadManager(rule.activity, config), ANA)
                .loadKit(UserKitsRepositoryImpl(config).getUserKits(ANA).single { it.name == "Baião" }.id)!!
        }
        // The single pad stores the presets as URLs under the worker's files/pads path: image
        // conga-low.png and sound conga-high.wav.
        assertEquals(
            listOf("${config.r2WorkerUrl}/files/pads/conga-low.png" to "${config.r2WorkerUrl}/files/pads/conga-high.wav"),
            saved.pads.map { it.imageUrl to it.soundUrl },
        )
    }

    @Test
    fun aCardOpensItsKitOnTheInstrumentOrInTheEditorAndPublishesItThroughTheInfoDialog() {
        // The draft is created before app runs, so the first load lists it.
        val draft = runBlocking {
            KitEditorRepositoryImpl(config, FileUploadManager(rule.activity, config), ANA).createKit("Rascunho", "")
        }
        app()
        awaitMain(20_000) { shows("Rascunho") }

        // Tapping a card opens the instrument, whose route renders as "play kit-ana-groove USER".
        rule.onNodeWithText("Groove da Ana").performClick()
        awaitMain { shows("play kit-ana-groove USER") }
        // popBackStack changes navigation state, so it runs on the UI thread.
        rule.runOnUiThread { navigator.popBackStack() }
        awaitMain { shows("Rascunho") }

        // Cards list "Groove da Ana" before "Rascunho", so menu index 1 belongs to the draft.
        rule.onAllNodesWithContentDescription(string(R.string.option_menu))[1].performClick()
        rule.onNodeWithText(string(R.string.edit_kit)).performClick()
        // The editor must receive the draft's id as its kitId argument.
        awaitMain { navigator.currentBackStackEntry?.arguments?.getString("kitId") == draft }
        rule.onNodeWithContentDescription("Back").performClick()
        awaitMain { shows("Rascunho") }

        rule.onAllNodesWithContentDescription(string(R.string.option_menu))[1].performClick()
        rule.onNodeWithText(string(R.string.publish_kit)).performClick()
        rule.onNode(hasSetTextAction() and hasText("Rascunho")).performTextReplacement("Baião")
        // Needing both the text and a click action picks the dialog's publish button over other
        // nodes with the same words.
        rule.onNode(hasText(string(R.string.publish_kit)) and hasClickAction()).performClick()

        // Both the published message and the new name must show.
        awaitMain(20_000) { shows(string(R.string.kit_published)) && shows("Baião") }
    }
}

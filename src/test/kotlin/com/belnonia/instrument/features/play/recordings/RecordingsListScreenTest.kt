package com.belnonia.instrument.features.play.recordings

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        val project = savedRecording(RecordingRepositoryImpl(rule.activity, config), rule.activity.application, "44444444-screen", "Old jam", 1_000)
        lateinit var navController: NavHostController
        rule.showInApp(InstrumentDestinations.RECORDINGS, { composable(InstrumentDestinations.RECORDING_DONE) { Text("done") } }) {
            navController = LocalNavController.current!!
            RecordingsListScreen()
        }

        rule.onNodeWithText("Minhas gravações").assertIsDisplayed()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Old jam").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Old jam").performClick()
        rule.waitUntil(10_000) { navController.currentDestination?.route == InstrumentDestinations.RECORDING_DONE }
        assertEquals(project.id, navController.currentBackStackEntry!!.arguments!!.getString("projectId"))
    }
}

package com.belnonia.instrument.features.create.edit

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.SupabaseAuthRepository
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.profile.UserOnboardingPreferences
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.testConfig
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The kit editor's screen: the canvas's gestures, the pad menu, and the pickers with the host's results. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditKitScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val config = testConfig()

    @Before
    fun backend() {
        freshBackend(rule.activity)
        signInAs("ana@example.com")
        runBlocking { UserOnboardingPreferences(rule.activity).markProfileCompleted() }
    }

    private fun editor(kitId: String? = null): EditKitViewModel {
        rule.setContent {
            CompositionLocalProvider(
                LocalInstrumentConfig provides config,
                LocalAuthRepository provides SupabaseAuthRepository(SupabaseClientProvider.instance),
            ) { EditKitScreen(kitId) }
        }
        rule.waitUntil(10_000) { runCatching { viewModel() }.isSuccess }
        return viewModel()
    }

    private fun viewModel() = ViewModelProvider(rule.activity)[EditKitViewModel::class.java]

    @Test
    fun padsAreSelectedByTapAndMoveByDragGrowByPinchAndTurnWithTwoFingers() {
        val vm = editor()
        vm.addPad()
        rule.waitForIdle()
        val pad = { vm.pads.value.single() }
        val node = rule.onNodeWithContentDescription("Pad 1")
        val metrics = rule.activity.resources
        val widthPx = metrics.configuration.screenWidthDp * metrics.displayMetrics.density
        val heightPx = metrics.configuration.screenHeightDp * metrics.displayMetrics.density

        node.performClick()
        rule.waitForIdle()
        assertEquals(pad().id, vm.selectedPadId.value)
        node.performClick()
        rule.waitForIdle()
        assertNull(vm.selectedPadId.value)

        node.performTouchInput { swipe(center, center + Offset(100f, 50f), 300) }
        rule.waitForIdle()
        // The pad follows the finger past the touch slop: right 100 px and down 50 px, less the slop.
        val dx = 100f / widthPx * 100f
        val dy = 50f / heightPx * 100f
        assertTrue("x ${pad().xPercent}", pad().xPercent in 50f + dx * 0.7f..50f + dx)
        assertTrue("y ${pad().yPercent}", pad().yPercent in 50f + dy * 0.5f..50f + dy)

        node.performTouchInput { pinch(center - Offset(20f, 0f), center - Offset(60f, 0f), center + Offset(20f, 0f), center + Offset(60f, 0f), 300) }
        rule.waitForIdle()
        assertTrue("width ${pad().widthPercent}", pad().widthPercent in 30f..60f)
        assertEquals(0f, pad().rotation)

        // The first finger holds still while the second turns a quarter round it.
        node.performTouchInput {
            val pivot = center - Offset(40f, 0f)
            down(0, pivot)
            down(1, pivot + Offset(80f, 0f))
            for (step in 1..10) {
                val a = Math.toRadians(9.0 * step)
                moveTo(1, pivot + Offset((80 * cos(a)).toFloat(), (80 * sin(a)).toFloat()))
            }
            up(1)
            up(0)
        }
        rule.waitForIdle()
        assertTrue("rotation ${pad().rotation}", pad().rotation in 45f..90f)
    }
}

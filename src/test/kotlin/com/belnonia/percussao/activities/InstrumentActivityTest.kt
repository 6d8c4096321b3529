package com.belnonia.percussao.activities

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.percussao.PercussaoApp
import com.belnonia.percussao.R
import com.belnonia.percussao.other.InstrumentPlayer
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.views.Pad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older play screen, started as Android starts it (by an explicit intent), unpaid. */
@RunWith(RobolectricTestRunner::class)
class InstrumentActivityTest {
    @get:Rule
    val playScreen = PlayScreen()

    @Test
    fun itShowsTheDefaultKitsPadsWithTheirImagesAndSounds() {
        val app = ApplicationProvider.getApplicationContext<PercussaoApp>()
        loadNativeAudioEngine()
        val engine = InstrumentPlayer()
        engine.unloadWavAssets()
        assertFalse(PremiumUser.isPremium(app))

        val activity = playScreen.start()

        val container = activity.findViewById<ViewGroup>(R.id.instrumentContainer)
        val pads = container.children.filterIsInstance<Pad>().toList()
        val shown = pads.filter { it.visibility == View.VISIBLE }
        assertEquals(container.childCount, pads.size)
        assertTrue(shown.isNotEmpty())
        // Right-handed: the left-handed layout's pads are hidden.
        assertTrue(shown.none { it.leftHanded == 2 })
        assertTrue(container.background != null)
        awaitMain { shown.all { it.drawable != null } }
        // Every pad's sound is loaded into the native engine (a loaded sound has gain 1), and no more.
        assertTrue((0 until pads.size).all { engine.getGain(it) == 1f })
        assertEquals(0f, engine.getGain(pads.size))
    }
}

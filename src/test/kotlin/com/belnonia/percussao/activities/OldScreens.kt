package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.forgetFileProviderRoots
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.percussao.other.InstrumentPlayer
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The older play screen, started as Android starts it: an explicit intent, in a process that loaded its natives; the
 * kit center it opens on a first start is left unstarted, but what another screen's [intent] has it open stays. After
 * the test each one started is stopped, which unloads its sounds from the native engine that the other tests share.
 */
class PlayScreen : ExternalResource() {
    val controllers = mutableListOf<ActivityController<InstrumentActivity>>()

    fun start(intent: Intent? = null): InstrumentActivity {
        loadNativeAudioEngine()
        // No sounds of an earlier test: the pads' sounds load in their order.
        InstrumentPlayer().unloadWavAssets()
        // Android creates the manifest's content providers at the process start, Picasso's among them; Robolectric
        // doesn't
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        forgetFileProviderRoots() // the share buttons' FileProvider roots, of an earlier test's files dir
        val plain = Intent(ApplicationProvider.getApplicationContext(), InstrumentActivity::class.java)
        val started = Robolectric.buildActivity(InstrumentActivity::class.java, intent ?: plain).setup()
        controllers += started
        return started.get().also { if (intent == null) shadowOf(it).clearNextStartedActivities() }
    }

    /** The last screen started gets another screen's result as it comes to the front again: paused, then resumed. */
    fun handBack(request: Intent, resultCode: Int, data: Intent?) {
        val screen = controllers.last()
        screen.pause()
        shadowOf(screen.get()).receiveResult(request, resultCode, data)
        screen.resume()
    }

    override fun after() {
        controllers.forEach { it.pause().stop().destroy() }
    }
}

/** The screen that [from] started last, started from that intent as Android starts it. */
inline fun <reified T : Activity> startedBy(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.forgetFileProviderRoots
import com.belnonia.instrument.loadNativeAudioEngine
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The older play screen, started as Android starts it: an explicit intent, in a process that loaded its natives; the
 * kit center it opens on a first start is left unstarted. After the test it is stopped, which unloads its sounds from
 * the native engine that the other tests share.
 */
class PlayScreen : ExternalResource() {
    var controller: ActivityController<InstrumentActivity>? = null
        private set

    fun start(): InstrumentActivity {
        loadNativeAudioEngine()
        // Android creates the manifest's content providers at the process start, Picasso's among them; Robolectric
        // doesn't
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        forgetFileProviderRoots() // the share buttons' FileProvider roots, of an earlier test's files dir
        val intent = Intent(ApplicationProvider.getApplicationContext(), InstrumentActivity::class.java)
        val started = Robolectric.buildActivity(InstrumentActivity::class.java, intent).setup()
        controller = started
        return started.get().also { shadowOf(it).clearNextStartedActivities() }
    }

    override fun after() {
        controller?.pause()?.stop()?.destroy()
    }
}

/** The screen that [from] started last, started from that intent as Android starts it. */
inline fun <reified T : Activity> startedBy(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.loadNativeAudioEngine
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The older play screen, started as Android starts it: an explicit intent, in a process that loaded its natives. The
 * kit center it opens on a first start is left unstarted.
 */
fun startInstrumentActivity(): InstrumentActivity {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    loadNativeAudioEngine()
    // Android creates the manifest's content providers at the process start, Picasso's among them; Robolectric
    // doesn't
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    return Robolectric.buildActivity(InstrumentActivity::class.java, Intent(app, InstrumentActivity::class.java))
        .setup().get().also { shadowOf(it).clearNextStartedActivities() }
}

/** The screen that [from] started last, started from that intent as Android starts it. */
inline fun <reified T : Activity> startedBy(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

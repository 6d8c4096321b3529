package com.belnonia.percussao.activities

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.loadNativeAudioEngine
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** The older play screen, started as Android starts it (by an explicit intent), with the native audio stand-in. */
fun startInstrumentActivity(): ActivityController<InstrumentActivity> {
    loadNativeAudioEngine()
    // Android creates the manifest's content providers at the process start, Picasso's among them; Robolectric
    // doesn't
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val intent = Intent(ApplicationProvider.getApplicationContext(), InstrumentActivity::class.java)
    return Robolectric.buildActivity(InstrumentActivity::class.java, intent).setup()
}

package com.belnonia.percussao.activities

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.loadNativeAudioEngine
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * The old InstrumentActivity started as Android starts it (an explicit intent), with what Android's process start
 * gives it: the native audio stand-in loaded, and the manifest's content providers created (Picasso's among them;
 * Robolectric doesn't create them).
 */
fun startInstrumentActivity(): ActivityController<InstrumentActivity> {
    loadNativeAudioEngine()
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    return Robolectric.buildActivity(InstrumentActivity::class.java, Intent(app, InstrumentActivity::class.java)).setup()
}

/**
 * Leaves [instrument] as a user leaves it, if it is in front: its onStop empties the native engine, which is one per
 * sandbox and which later tests share.
 */
fun stopInstrumentActivity(instrument: ActivityController<InstrumentActivity>) {
    if (instrument.get().lifecycle.currentState == Lifecycle.State.RESUMED) instrument.pause().stop()
}

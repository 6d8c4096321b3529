package com.belnonia.percussao.activities

import android.content.Intent
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.percussao.other.InstrumentPlayer
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric

/**
 * The older play screen started by [intent] as Android starts it, with the native audio stand-in loaded and holding no
 * sounds of an earlier test, and Picasso's content provider made: Android makes the manifest's providers at the
 * process start, Robolectric doesn't.
 */
fun startInstrumentActivity(intent: Intent): InstrumentActivity {
    loadNativeAudioEngine()
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    InstrumentPlayer().unloadWavAssets()
    return Robolectric.buildActivity(InstrumentActivity::class.java, intent).setup().get()
}

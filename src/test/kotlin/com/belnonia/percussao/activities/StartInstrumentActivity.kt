package com.belnonia.percussao.activities

import android.content.Intent
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.percussao.other.InstrumentPlayer
import com.squareup.picasso.PicassoProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Starts the older play screen as Android starts it, with the native audio stand-in loaded and holding no sounds of an
 * earlier test, and Picasso's content provider made (Android makes the manifest's providers at the process start,
 * Robolectric doesn't); afterwards it stops each screen it started, which unloads its sounds from the native engine
 * the other tests share.
 */
class StartInstrumentActivity : ExternalResource() {
    private val started = mutableListOf<ActivityController<InstrumentActivity>>()

    fun start(intent: Intent): InstrumentActivity {
        loadNativeAudioEngine()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        InstrumentPlayer().unloadWavAssets()
        return Robolectric.buildActivity(InstrumentActivity::class.java, intent).also { started += it }.setup().get()
    }

    override fun after() = started.forEach { it.pause().stop().destroy() }
}

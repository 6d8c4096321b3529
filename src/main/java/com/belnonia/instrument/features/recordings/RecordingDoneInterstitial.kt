package com.belnonia.instrument.features.recordings

import android.app.Activity
import android.content.Context
import com.belnonia.instrument.core.ads.AdManager
import com.belnonia.instrument.core.ads.InterstitialAdPlacement

/**
 * Shows the post-recording interstitial. Does nothing when the context is not an
 * Activity or no ad manager is available.
 */
class RecordingDoneInterstitial(
    private val context: Context,
    private val adManager: AdManager?,
) {
    fun show() {
        // An interstitial needs an Activity, so any other context skips the ad silently.
        val activity = context as? Activity ?: return
        // Both callbacks are empty, so nothing waits on the ad's outcome.
        adManager?.showInterstitial(
            activity = activity,
            placement = InterstitialAdPlacement.POST_RECORDING.key,
            onDismissed = {},
            onFailed = {},
        )
    }
}

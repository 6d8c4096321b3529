// Stand-in for the Google Mobile Ads SDK (see MobileAds.kt): what its ad formats share. A load with an ad unit id
// succeeds, one without fails; callbacks run on the main thread, as the SDK's do. A full-screen ad shows once: it
// reports shown, then (for a rewarded ad) the reward, then dismissed.
package com.google.android.gms.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

internal object StandInAds {
    private val main = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        main.post(block)
    }

    fun <AdT> load(adUnitId: String?, callback: AdLoadCallback<AdT>, ad: () -> AdT) = post {
        if (adUnitId.isNullOrBlank()) callback.onAdFailedToLoad(LoadAdError(1, "Invalid request: no ad unit id", DOMAIN))
        else callback.onAdLoaded(ad())
    }

    const val DOMAIN = "com.google.android.gms.ads"
}

/** One full-screen ad: shown at most once. */
abstract class StandInFullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    protected fun showOnce(activity: Activity, onShown: () -> Unit = {}) = StandInAds.post {
        val callback = fullScreenContentCallback
        if (shown || activity.isFinishing) {
            callback?.onAdFailedToShowFullScreenContent(AdError(3, "The ad can't be shown", StandInAds.DOMAIN))
            return@post
        }
        shown = true
        callback?.onAdShowedFullScreenContent()
        onShown()
        callback?.onAdDismissedFullScreenContent()
    }
}

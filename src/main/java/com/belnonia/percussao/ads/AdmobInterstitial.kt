/*
 * Holds the shared interstitial slot, which AdmobInterstitialLoadCallback fills and clears.
 * verifyAndLoad requests nothing, and it never calls callbackFail.
 */
package com.belnonia.percussao.ads

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd

object AdmobInterstitial {
    /**
     * Internal so the load callback can set and clear it; null means no ad is held.
     */
    internal var mInterstitialAd: InterstitialAd? = null

    // Reports the ad as loaded right away
    fun verifyAndLoad(
        adUnit: Int,
        act: Activity,
        callbackLoaded: () -> Unit,
        callbackFail: () -> Unit
    ) {
        callbackLoaded.invoke()
    }

    private fun onInitializationComplete(initializationStatus: InitializationStatus) {
        Log.i("belnonia-logs", "onInitializationComplete")
    }

    fun verifyAndShow(act: Activity) {
    }
}

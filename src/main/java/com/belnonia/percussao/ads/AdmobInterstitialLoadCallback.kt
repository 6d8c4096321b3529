/*
 * Receives the result of an interstitial load. On success it stores the ad in AdmobInterstitial's
 * shared slot, and on failure it clears that slot. Either way it then runs the caller's matching
 * callback on the UI thread. After an ad has been shown, the slot is emptied again, so a new load
 * is needed before the next one.
 */
package com.belnonia.percussao.ads

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdmobInterstitialLoadCallback(
    private val act: Activity,
    private val callbackLoaded: () -> Unit,
    private val callbackFail: () -> Unit
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // Log the Ad was loaded.
        Log.d("belnonia-logs", "onAdLoaded Interstitial")
        AdmobInterstitial.mInterstitialAd = interstitialAd
        // The full-screen callback is attached before the ad can be shown; only the shown event
        // acts, while dismissal or a failure to show leaves the slot as it is.
        AdmobInterstitial.mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            }

            override fun onAdShowedFullScreenContent() {
                AdmobInterstitial.mInterstitialAd = null
                Log.d("belnonia-logs", "The ad was shown.")
            }
        }
        // runOnUiThread runs the callback at once if already on the UI thread, otherwise it posts
        // it there.
        act.runOnUiThread { callbackLoaded.invoke() }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.i("belnonia-logs", adError.getMessage())
        // Clearing the slot keeps an older ad from being left in it after a failed reload.
        AdmobInterstitial.mInterstitialAd = null
        act.runOnUiThread { callbackFail.invoke() }
    }
}

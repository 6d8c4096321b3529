/*
 * Adds a fixed standard-size banner for users who are not premium. The AdView is built, sized and
 * asked for an ad at once on the UI thread, with no wait for layout. When the activity's direct
 * superclass is InstrumentActivity or EditKitActivity, the banner is pinned to the right edge of
 * its container.
 */
package com.belnonia.percussao.ads

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.belnonia.percussao.activities.EditKitActivity
import com.belnonia.percussao.activities.InstrumentActivity
import com.belnonia.percussao.other.PremiumUser

object AdmobBanner {
    /**
     * adUnit is the string resource holding the ad unit id, and resContainer is the parent view's
     * id; any exception while setting up is caught and printed.
     */
    fun verifyAndShow(adUnit: Int, activity: Activity, resContainer: Int) {
        if (!PremiumUser.isPremium(activity)) {
            activity.runOnUiThread {
                try {
                    val container = activity.findViewById<ViewGroup>(resContainer)
                    val adView = AdView(activity)
                    adView.setAdSize(AdSize.BANNER)
                    adView.adUnitId = activity.resources.getString(adUnit)
                    container.addView(adView)
                    // === on superclass matches only activities that directly extend one of these
                    // two classes, not those classes themselves or deeper subclasses; `or`
                    // evaluates both sides.
                    if ((activity.javaClass.superclass === InstrumentActivity::class.java) or (activity.javaClass.superclass
                        === EditKitActivity::class.java)
                    ) {
                        // This cast assumes the container is a RelativeLayout, since addView gave
                        // the AdView params made by that container. Any other parent throws
                        // ClassCastException, which the catch absorbs, so the banner stays added
                        // but no ad is requested.
                        val params = adView.layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        // The params are assigned back so that the new alignment rule triggers a
                        // fresh layout.
                        adView.layoutParams = params
                    }
                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                    adView.adListener = object : AdListener() {
                        override fun onAdClosed() {
                            super.onAdClosed()
                            Log.d("belnonia-logs", "onAdClosed")
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            Log.d("belnonia-logs", "onAdFailedToLoad")
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                            Log.d("belnonia-logs", "onAdOpened")
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            Log.d("belnonia-logs", "onAdLoaded")
                        }

                        override fun onAdClicked() {
                            super.onAdClicked()
                            Log.d("belnonia-logs", "onAdClicked")
                        }

                        override fun onAdImpression() {
                            super.onAdImpression()
                            Log.d("belnonia-logs", "onAdImpression")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

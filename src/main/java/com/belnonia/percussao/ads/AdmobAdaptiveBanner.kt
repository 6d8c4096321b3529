/*
 * Adds an anchored adaptive banner to a container, but only for users who are not premium.
 * verifyAndShow works on the UI thread: it adds an empty AdView and then waits for the container's
 * first global layout. Only then does it ask getSize for a width, set the ad size and request the
 * ad. Waiting for layout lets getSize read the container's real width. getSize falls back to the
 * window width when the container still measures zero, then turns pixels into dp for the SDK.
 */
package com.belnonia.percussao.ads

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowMetrics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.belnonia.percussao.other.PremiumUser

/**
 * Each call keeps its own initialLayoutComplete flag, so every banner is sized and loaded once,
 * independently of other calls and containers.
 */
object AdmobAdaptiveBanner {
    /**
     * adUnit is a string resource holding the ad unit id, and resContainer is the view id of the
     * parent. If that view cannot be found, the resulting exception is caught and printed, and no
     * banner appears.
     */
    fun verifyAndShow(adUnit: Int, activity: Activity, resContainer: Int) {
        if (!PremiumUser.isPremium(activity)) {
            activity.runOnUiThread {
                try {
                    val container = activity.findViewById<ViewGroup>(resContainer)
                    val adView = AdView(activity)
                    var initialLayoutComplete = false
                    adView.adUnitId = activity.resources.getString(adUnit)
                    container.addView(adView)
                    // The listener is never removed, so it fires on every later layout pass of the
                    // container; the flag turns those calls into no-ops.
                    container.getViewTreeObserver().addOnGlobalLayoutListener {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true
                            // The size has to be set before loadAd, and the SDK accepts it only
                            // once per AdView, which the flag also ensures.
                            adView.setAdSize(getSize(activity, container))
                            val adRequest = AdRequest.Builder().build()
                            adView.loadAd(adRequest)
                            // Every callback only logs its event under one tag; none changes
                            // layout or retries a failed load.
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
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /** Determine the width to use for the adaptive ad size.  */
    private fun getSize(act: Activity, adContainerView: View): AdSize {
        val windowMetrics: WindowMetrics
        val bounds: Rect
        // From API 30 the current window bounds are used; older versions read the default
        // display's metrics instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowMetrics = act.getWindowManager().getCurrentWindowMetrics()
            bounds = windowMetrics.getBounds()
        } else {
            val displayMetrics = DisplayMetrics()
            act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
            bounds = Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        }
        var adViewWidthPixels = adContainerView.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adViewWidthPixels == 0f) {
            adViewWidthPixels = bounds.width().toFloat()
        }
        // Example: a container 1080 px wide at density 2.75 gives 392.7, truncated by toInt to 392
        // dp.
        val density = act.getResources().getDisplayMetrics().density
        val adWidth = (adViewWidthPixels / density).toInt()
        // The SDK picks a banner height that suits this dp width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(act, adWidth)
    }
}

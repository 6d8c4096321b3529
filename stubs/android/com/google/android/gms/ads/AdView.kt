// Stand-in for the Google Mobile Ads SDK's banner (see StandInAds.kt): a plain grey box once loaded.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        /** An anchored adaptive banner of the given width (dp): as tall as the SDK's smallest, 50 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    @set:JvmName("assignAdSize")
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = StandInAds.load(adUnitId.takeIf { adSize != null }, object : AdLoadCallback<AdView>() {
        override fun onAdLoaded(ad: AdView) {
            setBackgroundColor(Color.LTGRAY)
            adListener?.onAdLoaded()
            adListener?.onAdImpression()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            adListener?.onAdFailedToLoad(loadAdError)
        }
    }) { this }

    /** The SDK's Java setter, as Java-style callers use it. */
    fun setAdSize(size: AdSize?) {
        adSize = size
    }

    fun destroy() {
        adListener = null
    }
}

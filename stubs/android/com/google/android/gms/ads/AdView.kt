// Stand-in for the Google Mobile Ads SDK's banner (see StandInAds.kt): a plain grey box once loaded.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = StandInAds.load(adUnitId.takeIf { adSize != null }, object : AdLoadCallback<AdView>() {
        override fun onAdLoaded(ad: AdView) {
            setBackgroundColor(Color.LTGRAY)
            adListener?.onAdLoaded()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            adListener?.onAdFailedToLoad(loadAdError)
        }
    }) { this }

    fun destroy() {
        adListener = null
    }
}

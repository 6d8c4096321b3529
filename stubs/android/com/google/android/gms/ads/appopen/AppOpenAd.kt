// Stand-in for the Google Mobile Ads SDK's App Open ad (see ../StandInAds.kt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.StandInAds
import com.google.android.gms.ads.StandInFullScreenAd

class AppOpenAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId) {
    fun show(activity: Activity) = showOnce(activity)

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        // Unlike the SDK, this fetches nothing over the network: any non-blank ad unit id loads.
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) =
            StandInAds.load(adUnitId, callback) { AppOpenAd(adUnitId) }
    }
}

// Stand-in for the Google Mobile Ads SDK's rewarded ad (see ../StandInAds.kt): showing it grants the reward.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.StandInAds
import com.google.android.gms.ads.StandInFullScreenAd

class RewardedAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId) {
    /**
     * Grants a fixed reward of 1 "reward", where the SDK grants the ad unit's configured reward.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        showOnce(activity) { listener.onUserEarnedReward(RewardItem(1, "reward")) }

    companion object {
        /**
         * Ignores context and request; only a blank ad unit id fails.
         */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            StandInAds.load(adUnitId, callback) { RewardedAd(adUnitId) }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardItem(val amount: Int, val type: String)

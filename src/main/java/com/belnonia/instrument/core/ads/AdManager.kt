package com.belnonia.instrument.core.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.premium.PremiumRepository
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.concurrent.ConcurrentHashMap

/**
 * Rewarded and interstitial ads by placement key (RewardedAdPlacement, InterstitialAdPlacement),
 * with the ad unit ids of InstrumentConfig. Premium users see no ads: a rewarded placement grants
 * its reward at once and an interstitial counts as dismissed.
 */
class AdManager private constructor(
    context: Context,
    private val config: InstrumentConfig,
    private val premiumRepository: PremiumRepository,
) {
    private val appContext = context.applicationContext

    private val rewardedAds = PlacementAds<RewardedAd>(config.adMobRewardedIds) { ctx, adUnitId, onResult ->
        RewardedAd.load(ctx, adUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) = onResult(ad, null)
            override fun onAdFailedToLoad(loadAdError: LoadAdError) = onResult(null, loadAdError.message)
        })
    }

    private val interstitialAds = PlacementAds<InterstitialAd>(config.adMobInterstitialIds) { ctx, adUnitId, onResult ->
        InterstitialAd.load(ctx, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) = onResult(ad, null)
            override fun onAdFailedToLoad(loadAdError: LoadAdError) = onResult(null, loadAdError.message)
        })
    }

    fun preloadRewardedAd(key: String) {
        if (!premiumRepository.isPremiumValue()) rewardedAds.preload(appContext, key)
    }

    /**
     * Shows the rewarded ad of [key] (loading it first when none is ready). [onRewarded] runs when
     * the reward is earned, [onClosedNoReward] when the ad is closed before that, [onFailed] when
     * no ad could be loaded or shown. A new ad is preloaded after each one.
     */
    fun showRewardedAd(
        activity: Activity,
        key: String,
        onRewarded: () -> Unit,
        onClosedNoReward: () -> Unit,
        onFailed: (String) -> Unit,
    ) {
        if (premiumRepository.isPremiumValue()) {
            onRewarded()
            return
        }
        rewardedAds.take(activity, key) { ad, error ->
            if (ad == null) {
                onFailed(error ?: "Anúncio indisponível")
                return@take
            }
            var earned = false
            ad.fullScreenContentCallback = AfterShow(onFailed, { if (!earned) onClosedNoReward() }) {
                rewardedAds.preload(appContext, key)
            }
            ad.show(activity) {
                earned = true
                onRewarded()
            }
        }
    }

    /** Loads the interstitial of every configured placement, for a later showInterstitial. */
    fun loadInterstitial(context: Context) {
        if (premiumRepository.isPremiumValue()) return
        config.adMobInterstitialIds.keys.forEach { interstitialAds.preload(context, it) }
    }

    /**
     * Shows the interstitial of [placement] if one is loaded; otherwise [onFailed] runs and one is
     * loaded for next time. [onDismissed] runs when the ad is closed.
     */
    fun showInterstitial(
        activity: Activity,
        placement: String,
        onDismissed: () -> Unit,
        onFailed: (String) -> Unit,
    ) {
        if (premiumRepository.isPremiumValue()) {
            onDismissed()
            return
        }
        val ad = interstitialAds.takeReady(placement)
        if (ad == null) {
            onFailed("Anúncio ainda não carregado: $placement")
            interstitialAds.preload(appContext, placement)
            return
        }
        ad.fullScreenContentCallback = AfterShow(onFailed, onDismissed) {
            interstitialAds.preload(appContext, placement)
        }
        ad.show(activity)
    }

    /** Reports the end of a shown ad, then runs [reload]. */
    private class AfterShow(
        private val onFailed: (String) -> Unit,
        private val onDismissed: () -> Unit,
        private val reload: () -> Unit,
    ) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            onDismissed()
            reload()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.w(TAG, "Ad failed to show: ${adError.message}")
            onFailed(adError.message)
            reload()
        }
    }

    /**
     * Loaded ads by placement key; each ad is used once. [load] gets an ad unit id and reports the
     * ad or an error message.
     */
    private class PlacementAds<AdT : Any>(
        private val adUnitIds: Map<String, String>,
        private val load: (Context, String, (AdT?, String?) -> Unit) -> Unit,
    ) {
        private val ready = ConcurrentHashMap<String, AdT>()
        private val loading = ConcurrentHashMap.newKeySet<String>()

        fun preload(context: Context, key: String) {
            if (ready.containsKey(key) || !loading.add(key)) return
            request(context, key) { ad, error ->
                loading.remove(key)
                if (ad != null) ready[key] = ad else Log.w(TAG, "Ad for $key not loaded: $error")
            }
        }

        fun takeReady(key: String): AdT? = ready.remove(key)

        /** The ready ad of [key], or a new one loaded now. */
        fun take(context: Context, key: String, onResult: (AdT?, String?) -> Unit) {
            val ad = takeReady(key)
            if (ad != null) onResult(ad, null) else request(context, key, onResult)
        }

        private fun request(context: Context, key: String, onResult: (AdT?, String?) -> Unit) {
            val adUnitId = adUnitIds[key]
            if (adUnitId.isNullOrBlank()) onResult(null, "Nenhum bloco de anúncio para $key")
            else load(context, adUnitId, onResult)
        }
    }

    companion object {
        private const val TAG = "AdManager"

        @Volatile
        private var instance: AdManager? = null

        /**
         * One manager for the app; a new one replaces it when the config or the premium repository
         * changes (the root recreates its repositories with the activity).
         */
        fun getInstance(context: Context, config: InstrumentConfig, premiumRepository: PremiumRepository): AdManager =
            synchronized(this) {
                instance?.takeIf { it.config == config && it.premiumRepository === premiumRepository }
                    ?: AdManager(context, config, premiumRepository).also { instance = it }
            }
    }
}

package com.belnonia.instrument.core.ads

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.premium.PremiumRepository
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * The one banner of the app (placement MAIN_MENU), kept while its activity lives so that screens
 * reuse the loaded ad instead of requesting a new one.
 */
class GlobalBannerManager private constructor(
    private val config: InstrumentConfig,
    private val premiumRepository: PremiumRepository,
) {
    private var adView: AdView? = null
    @Volatile private var loaded = false
    @Volatile private var failed = false

    /**
     * The banner's AdView, created and loaded on first use for [context]. Null for premium users
     * and when the config has no banner ad unit.
     */
    fun getOrCreateAdView(context: Context): AdView? {
        if (premiumRepository.isPremiumValue()) return null
        val adUnitId = config.adMobBannerIds[BannerAdPlacement.MAIN_MENU.key] ?: return null
        adView?.takeIf { it.context === context }?.let { view ->
            // A banner left by a screen that is gone is detached before the next one shows it.
            (view.parent as? ViewGroup)?.removeView(view)
            return view
        }
        adView?.destroy()
        loaded = false
        failed = false
        return AdView(context).also { view ->
            view.adUnitId = adUnitId
            view.adSize = AdSize.BANNER
            view.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    loaded = true
                    failed = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.w(TAG, "Banner failed to load: ${loadAdError.message}")
                    failed = true
                }
            }
            view.loadAd(AdRequest.Builder().build())
            adView = view
        }
    }

    fun hasError(): Boolean = failed

    /** The current AdView has loaded an ad. */
    fun isBannerLoaded(): Boolean = loaded

    /** An ad is loaded and its AdView is still held. */
    fun isAdLoaded(): Boolean = loaded && adView != null

    companion object {
        private const val TAG = "GlobalBannerManager"

        @Volatile
        private var instance: GlobalBannerManager? = null

        fun getInstance(context: Context, config: InstrumentConfig, premiumRepository: PremiumRepository): GlobalBannerManager =
            synchronized(this) {
                instance?.takeIf { it.config == config && it.premiumRepository === premiumRepository }
                    ?: GlobalBannerManager(config, premiumRepository).also { instance = it }
            }
    }
}

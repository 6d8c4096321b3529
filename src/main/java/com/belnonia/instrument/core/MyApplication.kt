/*
 * Sets up app-wide services when the process starts and shows full-screen app open ads. onCreate
 * first warms up WebView, then turns on crash reporting, starts the Mobile Ads SDK, registers for
 * activity and process lifecycle events, and preloads one ad. The last started activity is
 * remembered, and each time the process comes back to the foreground an ad is shown on it, except
 * before markColdStartComplete has been called. The inner AppOpenAdManager holds a single loaded
 * ad, a loading flag and a list of callbacks that run when a load ends. showAdWhenReady races that
 * load against a posted timeout and uses a shared BooleanHolder so its listener fires at most
 * once.
 */
package com.belnonia.instrument.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.belnonia.instrument.R
import java.util.Date

/**
 * Serves as the Application, as the per-activity callbacks registered in onCreate, and as the
 * observer of ProcessLifecycleOwner, whose onStart signals that the app has entered the
 * foreground.
 */
open class MyApplication :
    Application(),
    Application.ActivityLifecycleCallbacks,
    DefaultLifecycleObserver {

    // App Open Ad
    private var appOpenAdManager: AppOpenAdManager? = null
    /**
     * Set in onActivityStarted and read only by onStart, which shows the ad on it; stays null
     * until some activity has started.
     */
    private var currentActivity: Activity? = null

    /**
     * One-shot flag read by AppOpenAdManager.showAdIfAvailable, which resets it to false and
     * completes the listener without showing, so exactly one show attempt is skipped.
     */
    var skipNextAppOpenAd: Boolean = false
    /**
     * When false, onStart and both public show methods skip showing and complete at once; ads are
     * still preloaded in onCreate.
     */
    var appOpenAdsEnabled: Boolean = true

    /**
     * While true, onStart returns early; only markColdStartComplete clears it.
     */
    private var isFirstColdStart = true
    /**
     * Set before the SDK call in initializeMobileAds, so a second call returns early even if the
     * first one threw.
     */
    private var mobileAdsInitialized = false

    override fun onCreate() {
        super<Application>.onCreate()

        Log.d(TAG, "=== MyApplication.onCreate START ===")
        // WebView setup runs first because setDataDirectorySuffix only works before any WebView
        // has been created in the process.
        initializeWebViewSafely()
        initializeCrashlytics()

        initializeMobileAds()

        // These two registrations must come before the first activity starts, since they feed
        // currentActivity and the foreground signal in onStart.
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Create the AppOpenAdManager
        appOpenAdManager = AppOpenAdManager()
        Log.d(TAG, "Preloading App Open Ad")
        // The preload lets a later showAdWhenReady find the ad ready, or join the load already in
        // flight instead of starting a second one.
        appOpenAdManager?.loadAd(this)

        Log.d(TAG, "=== MyApplication.onCreate END ===")
    }

    private fun initializeCrashlytics() {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            // Collection is enabled unconditionally; a failure here is only logged and does not
            // stop onCreate.
            crashlytics.setCrashlyticsCollectionEnabled(true)
            Log.d(TAG, "Crashlytics initialized (enabled=true)")
        } catch (e: Exception) {
            Log.e(TAG, "Crashlytics initialization failed", e)
        }
    }

    private fun initializeMobileAds() {
        if (mobileAdsInitialized) {
            Log.d(TAG, "MobileAds already initialized")
            return
        }

        mobileAdsInitialized = true

        try {
            // flag for test devices
            val testDeviceIds = listOf("BE308FF1BAD3B384694B7A7286CD0986")
            val configuration =
                RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            // The configuration is set globally before initialize, so it applies to every later ad
            // request in this process.
            MobileAds.setRequestConfiguration(configuration)

            Log.d(TAG, "Initializing MobileAds SDK")
            // The completion callback only logs each adapter's state, and nothing waits on it;
            // loadAd in onCreate is started right after this call returns.
            MobileAds.initialize(this) { status -> onMobileAdsInitialized(status) }
        } catch (e: Exception) {
            Log.e(TAG, "MobileAds initialization failed", e)
        }
    }

    private fun initializeWebViewSafely() {
        try {
            Log.d(TAG, "Initializing WebView safely")

            // setDataDirectorySuffix exists from API 28 onward and throws if a WebView was already
            // created, which is why the throwaway WebView below comes after it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    WebView.setDataDirectorySuffix(packageName)
                    Log.d(TAG, "WebView DataDirectorySuffix configured")
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to set WebView data directory suffix", e)
                }
            }

            // The WebView is created and destroyed at once, only to load the WebView
            // implementation during startup.
            val web = WebView(this)
            web.destroy()

            Log.d(TAG, "WebView warmup complete")

            try {
                // The returned instance is discarded; the call only makes sure the cookie store is
                // created now.
                CookieManager.getInstance()
                Log.d(TAG, "CookieManager initialized")
            } catch (e: Exception) {
                Log.e(TAG, "CookieManager init failed", e)
            }

        } catch (e: Exception) {
            Log.e(TAG, "WebView initialization failed", e)
        }
    }

    /**
     * Until this runs, foregrounding never shows an ad from onStart; after it, every return to the
     * foreground may show one.
     */
    fun markColdStartComplete() {
        Log.d(TAG, "Cold start completed")
        isFirstColdStart = false
    }

    /**
     * The process lifecycle reports onStart once when the first activity starts after all were
     * stopped. The ad is shown with a no-op completion listener, and nothing happens if no
     * activity has started yet.
     */
    override fun onStart(owner: LifecycleOwner) {
        Log.d(TAG, "onStart foreground (isFirstColdStart=$isFirstColdStart)")

        // The first cold start is handled by the splash screen
        if (isFirstColdStart) {
            Log.d(TAG, "Cold start handled by Splash")
            return
        }

        if (!appOpenAdsEnabled) {
            Log.d(TAG, "AppOpenAds disabled")
            return
        }

        // For app comes from background, will show App Open Ad directly
        currentActivity?.let { activity ->
            appOpenAdManager?.showAdIfAvailable(activity)
        }
    }

    /**
     * Display the App Open Ad if it is ready, and call the completion listener when
     * the ad is complete or does not load.
     */
    fun showAdIfAvailable(activity: Activity, listener: OnShowAdCompleteListener) {
        // Check if we need to show the ad.
        if (!appOpenAdsEnabled) {
            listener.onShowAdComplete()
            return
        }
        // appOpenAdManager is assigned in onCreate, so the else branch only runs for calls made
        // before that.
        if (appOpenAdManager != null) {
            appOpenAdManager?.showAdIfAvailable(activity, listener)
        } else {
            listener.onShowAdComplete()
        }
    }

    /**
     * Shows App Open Ad when it loads (waits for preload). If not loaded after [timeoutMs],
     * completes without showing.
     */
    fun showAdWhenReady(
        activity: Activity,
        timeoutMs: Long = 5000L,
        onShowAdCompleteListener: OnShowAdCompleteListener,
    ) {
        // timeoutMs defaults to 5000, so a caller such as a splash screen waits at most five
        // seconds for the preloaded ad.
        Log.d(TAG, "showAdWhenReady called")
        if (!appOpenAdsEnabled) {
            onShowAdCompleteListener.onShowAdComplete()
            return
        }
        if (appOpenAdManager != null) {
            appOpenAdManager?.showAdWhenReady(activity, timeoutMs, onShowAdCompleteListener)
        } else {
            onShowAdCompleteListener.onShowAdComplete()
        }
    }

    /**
     * Inner class that loads and shows App Open ads.
     * Preloads on creation; [showAdIfAvailable] shows when ready; [showAdWhenReady] waits for load.
     */
    inner class AppOpenAdManager {
        /**
         * Callbacks waiting for the load in flight; they run once that load ends, whether it
         * succeeded or failed, and are then dropped.
         */
        private val pendingLoadListeners: MutableList<() -> Unit> = mutableListOf()

        /**
         * Timeout runnables from showAdWhenReady are posted here, so they run on the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /** Notifies all pending listeners and clears the list. */
        fun notifyPendingListeners() {
            // The list is copied before it is cleared, so callbacks that add entries while the
            // loop runs don't change the list being iterated; such entries wait for the next load.
            val listeners = pendingLoadListeners.toList()
            pendingLoadListeners.clear()
            listeners.forEach { it() }
        }

        private var appOpenAd: AppOpenAd? = null
        private var isLoadingAd = false
        var isShowingAd = false
            private set

        /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
        private var loadTime: Long = 0

        /**
         * Load an ad.
         *
         * @param context the context used to load the ad
         */
        fun loadAd(context: Context, onLoadComplete: (() -> Unit)? = null) {
            // There are three cases: a fresh ad already exists, so the callback runs now; a load
            // is in flight, so the callback joins it; otherwise a new load starts with the
            // callback queued.
            if (isAdAvailable()) {
                onLoadComplete?.invoke()
                return
            }
            if (isLoadingAd) {
                onLoadComplete?.let { pendingLoadListeners.add(it) }
                return
            }
            onLoadComplete?.let { pendingLoadListeners.add(it) }
            // Cleared in both load callbacks, so a failed load doesn't block later calls to
            // loadAd.
            isLoadingAd = true
            val request = AdRequest.Builder().build()
            AppOpenAd.load(
                context,
                context.getString(R.string.admob_ad_open),
                request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        isLoadingAd = false
                        // The load time starts the four-hour freshness window checked by
                        // isAdAvailable.
                        loadTime = Date().time
                        notifyPendingListeners()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isLoadingAd = false
                        Log.e(TAG, "AppOpenAd failed ${loadAdError.message}")
                        // On failure appOpenAd keeps its previous value, and waiting callbacks run
                        // anyway; each one rechecks isAdAvailable before trying to show.
                        notifyPendingListeners()
                    }
                },
            )
        }

        /** Check if ad exists and can be shown. */
        private fun isAdAvailable(): Boolean = appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)

        /**
         * Utility method to check if ad was loaded less than n hours ago.
         *
         * @param numHours the maximum age of the ad in hours
         */
        private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            // For example, an ad loaded three hours ago gives 10,800,000 ms, which is below 4 ×
            // 3,600,000 = 14,400,000, so it can be shown; at exactly four hours it is treated as
            // expired.
            val dateDifference: Long = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        /** Shows the ad if one isn't already showing. */
        fun showAdIfAvailable(activity: Activity) {
            // This overload ignores completion; onStart uses it because nothing waits on the
            // result.
            showAdIfAvailable(
                activity,
                object : OnShowAdCompleteListener {
                    override fun onShowAdComplete() {
                    }
                },
            )
        }

        /**
         * Shows the ad when it loads. If already loaded, shows immediately. Otherwise waits up to [timeoutMs]
         * for the preloaded ad; if it loads in time, shows it, otherwise completes without showing.
         */
        fun showAdWhenReady(
            activity: Activity,
            timeoutMs: Long,
            listener: OnShowAdCompleteListener,
        ) {
            // The flag is shared by the timeout runnable and the load callback, so whichever runs
            // first calls the listener and the other does nothing.
            val invoked = BooleanHolder()

            if (isAdAvailable()) {
                showAdIfAvailable(activity, listener)
                return
            }

            // If no load is running, one is started here without a callback, so the callback added
            // below attaches to that load.
            if (!isLoadingAd) {
                loadAd(activity)
            }

            val timeoutRunnable = ShowAdTimeoutRunnable(invoked, listener)

            // The timeout is posted before the callback is queued, so a slow load still completes
            // the listener after timeoutMs.
            mainHandler.postDelayed(timeoutRunnable, timeoutMs)

            pendingLoadListeners.add {
                // If the timeout already fired, invoked is true and the ad isn't shown now; it
                // stays loaded for the next show attempt.
                mainHandler.removeCallbacks(timeoutRunnable)
                if (!invoked.invoked) {
                    if (isAdAvailable()) {
                        showAdIfAvailable(
                            activity,
                            object : OnShowAdCompleteListener {
                                override fun onShowAdComplete() {
                                    // Completion after dismissal also goes through the invoke-once
                                    // guard, so a listener already completed by the timeout is not
                                    // called again.
                                    showAdWhenReadyInvokeOnce(invoked, listener)
                                }
                            },
                        )
                    } else {
                        showAdWhenReadyInvokeOnce(invoked, listener)
                    }
                }
            }
        }

        /**
         * Shows the ad if available and not already showing, otherwise the callback
         * is invoked immediately.
         */
        fun showAdIfAvailable(activity: Activity, listener: OnShowAdCompleteListener) {
            // The skip flag is checked before everything else, even before checking whether an ad
            // is already showing.
            if (skipNextAppOpenAd) {
                skipNextAppOpenAd = false
                listener.onShowAdComplete()
                return
            }

            // No listener is called while another ad is on screen, so a waiting caller gets no
            // completion from this call.
            if (isShowingAd) {
                return
            }

            // The caller is released first; loadAd then fetches a replacement, or does nothing if
            // a load is already running.
            if (!isAdAvailable()) {
                listener.onShowAdComplete()
                loadAd(activity)
                return
            }

            // Set the full screen content callback
            appOpenAd!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false
                        listener.onShowAdComplete()
                        // An ad is used only once, so a new one is loaded at once for the next
                        // foreground event.
                        loadAd(activity)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false

                        listener.onShowAdComplete()
                        loadAd(activity)
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d(TAG, "AppOpenAd showing")
                    }
                }
            // The flag is set before show so that onActivityStarted does not record the ad's own
            // activity as currentActivity.
            isShowingAd = true
            appOpenAd!!.show(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d(TAG, "onActivityCreated ${activity.localClassName}")
    }

    /**
     * Records each started activity as the target for the next foreground ad, except while an ad
     * is being shown.
     */
    override fun onActivityStarted(activity: Activity) {
        Log.d(TAG, "onActivityStarted ${activity.localClassName}")
        // Do not register AdActivity.
        if (appOpenAdManager?.isShowingAd == true) return
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onDestroy(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    companion object {
        private const val TAG = "MyApplication"

        /**
         * Runs on the main thread timeoutMs after showAdWhenReady, unless the load callback
         * removed the runnable first.
         */
        private fun onShowAdTimeout(invoked: BooleanHolder, listener: OnShowAdCompleteListener) {
            Log.w(TAG, "showAdWhenReady timeout")
            showAdWhenReadyInvokeOnce(invoked, listener)
        }

        private fun showAdWhenReadyInvokeOnce(
            invoked: BooleanHolder,
            listener: OnShowAdCompleteListener,
        ) {
            // Checking and setting the flag together lets only the first of the timeout, the load
            // callback or the ad dismissal reach the listener.
            if (!invoked.invoked) {
                invoked.invoked = true
                listener.onShowAdComplete()
            }
        }

        private fun onMobileAdsInitialized(status: InitializationStatus) {
            Log.d(TAG, "MobileAds initialized")

            // Only logs each adapter's initialization state; nothing else depends on it.
            status.adapterStatusMap.forEach { (adapter, adapterStatus) ->
                Log.d(TAG, "Adapter: $adapter Status: ${adapterStatus.initializationState}")
            }
        }
    }

    /**
     * A mutable box, so the lambda, the anonymous listener and the runnable can all share one
     * flag.
     */
    private class BooleanHolder(var invoked: Boolean = false)

    /**
     * A named runnable object, so the same instance that was posted can later be passed to
     * removeCallbacks.
     */
    private class ShowAdTimeoutRunnable(
        private val invoked: BooleanHolder,
        private val listener: OnShowAdCompleteListener,
    ) : Runnable {
        override fun run() {
            onShowAdTimeout(invoked, listener)
        }
    }
}

/*
 * Runs the activity full-screen with the display kept awake, and hosts the Compose percussion app.
 * onCreate hides the status and navigation bars and sets the keep-screen-on flag. It then builds
 * an InstrumentConfig from string resources: ad unit IDs keyed by placement, backend URLs and
 * keys, and subscription plan IDs. That config goes to PercussaoVirtualApp. onWindowFocusChanged
 * reapplies the same window flags whenever focus returns.
 */
package com.belnonia.percussao

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val windowManager = getWindow().getDecorView()
        // The LAYOUT flags let content draw behind the system bars, and the HIDE and FULLSCREEN
        // flags hide those bars. IMMERSIVE_STICKY lets a swipe show the bars briefly, after which
        // they hide again on their own.
        windowManager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Keeps the display from turning off while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Configure Percussão Virtual with its AdMob ad units
        val config = com.belnonia.instrument.core.config.InstrumentConfig(
            appType = com.belnonia.instrument.core.config.AppType.PERCUSSION,
            appIdentifier = "virtual_percussion",
            adMobBannerIds = mapOf(
                com.belnonia.instrument.core.ads.BannerAdPlacement.MAIN_MENU.key to getString(R.string.admob_banner_main_menu)
            ),
            adMobInterstitialIds = mapOf(
                com.belnonia.instrument.core.ads.InterstitialAdPlacement.POST_RECORDING.key to getString(R.string.admob_interstitial_post_recording)
            ),
            adMobRewardedIds = mapOf(
                com.belnonia.instrument.core.ads.RewardedAdPlacement.UNLOCK_KIT.key to getString(R.string.admob_rewarded_unlock_kit),
                com.belnonia.instrument.core.ads.RewardedAdPlacement.UNLOCK_LOOP.key to getString(R.string.admob_rewarded_unlock_loop)
            ),
            supabaseUrl = getString(R.string.supabase_url),
            supabaseAnonKey = getString(R.string.supabase_anon_key),
            r2WorkerUrl = getString(R.string.r2_worker_url),
            googleServerClientId = getString(R.string.google_server_client_id),
            subscriptionConfig = com.belnonia.instrument.core.config.SubscriptionConfig(
                productId = getString(R.string.subscription_product_id),
                monthlyBasePlanId = getString(R.string.subscription_monthly_plan_id),
                yearlyBasePlanId = getString(R.string.subscription_yearly_plan_id)
            )
        )

        // Passing a null parent makes this the root composition. The config built above is
        // captured here, so a recreated activity builds a new one.
        setContent(parent = null) {
            PercussaoVirtualApp(config = config)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hidden system UI can come back after focus is lost, for example to a dialog or the
        // notification shade. The flags are therefore set again each time focus returns.
        if (hasFocus) {
            val windowManager = getWindow().getDecorView()
            windowManager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        }
    }
}

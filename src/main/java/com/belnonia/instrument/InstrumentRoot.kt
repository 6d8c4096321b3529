/*
 * Sets up the app's root composable: it initializes the Supabase client and anonymous user, builds
 * the repositories once per composition, and starts event logging. Two saveable flags then drive
 * the flow from splash screen, to an optional premium purchase screen, to the main scaffold.
 * Settings and premium repositories reach descendants through composition locals, and the stored
 * colour theme sets the app theme.
 */
package com.belnonia.instrument

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.belnonia.instrument.core.analytics.AnonUser
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.core.ui.theme.ColorTheme
import com.belnonia.instrument.core.ui.theme.InstrumentTheme
import com.belnonia.instrument.features.auth.SupabaseAuthRepository
import com.belnonia.instrument.features.premium.BuyPremiumScreen
import com.belnonia.instrument.features.premium.PremiumRepository
import com.belnonia.instrument.features.settings.LocalPremiumRepository
import com.belnonia.instrument.features.settings.LocalSettingsRepository
import com.belnonia.instrument.features.settings.SettingsRepository
import com.belnonia.instrument.features.splash.SplashScreen
import com.belnonia.instrument.shared.repository.DefaultKitRepository
import com.belnonia.instrument.ui.MainScaffold

@Composable
fun InstrumentRoot(config: InstrumentConfig) {
    val context = LocalContext.current
    
    // Keyed on config, so initialization runs again only when config changes. It must come before
    // the client instance is read below.
    val initialized = remember(config) {
        SupabaseClientProvider.initialize(context, config)
        AnonUser.initialize(context)
        true
    }
    
    val supabaseClient = remember { SupabaseClientProvider.instance }
    val authRepository = remember { SupabaseAuthRepository(supabaseClient) }
    val kitRepository = remember { DefaultKitRepository(context, config) }
    val settingsRepository = remember { SettingsRepository(context) }
    val premiumRepository = remember { PremiumRepository(context, config) }
    
    // Used only to call EventLog.initialize once per repository. It passes a lambda rather than a
    // value, so EventLog can query premium status later.
    remember(premiumRepository) {
        EventLog.initialize(context) { premiumRepository.isPremiumValue() }
    }
    
    // Unit key runs this once when the root enters composition, not on each recomposition.
    LaunchedEffect(Unit) {
        EventLog.openedApp()
    }
    
    // Becomes true once the splash screen has finished.
    var showSplash by rememberSaveable { mutableStateOf(false) }
    var showPremium by rememberSaveable { mutableStateOf(false) }
    
    // Reads false until the flow emits, so a premium user finishing the splash before the first
    // emission is still sent to the purchase screen.
    val isPremium by premiumRepository.isPremium().collectAsState(initial = false)
    val colorTheme by settingsRepository.colorTheme.collectAsState(initial = ColorTheme.TEAL_PRODUCTION)

    CompositionLocalProvider(
        LocalSettingsRepository provides settingsRepository,
        LocalPremiumRepository provides premiumRepository,
    ) {
        InstrumentTheme(colorTheme) {
            // Checked in order: splash first, then premium offer, then main content. For example,
            // once the splash finishes with isPremium true, showPremium stays false and
            // MainScaffold is shown.
            when {
                !showSplash -> {
                    SplashScreen(premiumRepository, {
                        showSplash = true
                        showPremium = !isPremium
                    })
                }
                showPremium -> {
                    // Dismissing clears showPremium, which falls through to MainScaffold.
                    BuyPremiumScreen(
                        "startup",
                        { showPremium = false },
                    )
                }
                else -> {
                    MainScaffold(config, kitRepository, authRepository)
                }
            }
        }
    }
}

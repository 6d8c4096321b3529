/*
 * Builds the app's root screen: a row holding the side menu and the navigation host, with an ad
 * banner laid over the top-end corner for users who are not premium. Premium status comes from the
 * premium repository provided through LocalPremiumRepository and decides both the banner
 * dimensions and whether the banner is drawn. The nav controller, config, banner dimensions and
 * auth repository are then provided to all descendants through CompositionLocals. The nav host
 * reports through a callback whether the side menu should be hidden, and each side-menu action
 * navigates with the same back-stack options rooted at "kit_center".
 */
package com.belnonia.instrument.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.InstrumentNavHost
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.ui.banner.AdMobBanner
import com.belnonia.instrument.core.ui.banner.BANNER_HEIGHT
import com.belnonia.instrument.core.ui.banner.BANNER_WIDTH
import com.belnonia.instrument.core.ui.banner.BannerDimensions
import com.belnonia.instrument.core.ui.banner.LocalBannerDimensions
import com.belnonia.instrument.core.ui.components.SideMenu
import com.belnonia.instrument.features.auth.AuthRepository
import com.belnonia.instrument.features.settings.LocalPremiumRepository
import com.belnonia.instrument.shared.repository.DefaultKitRepository

/**
 * MainScaffold — Root scaffold containing the side menu, content area, and banner.
 *
 * Uses:
 * - [InstrumentNavHost] for navigation
 * - [AdMobBanner] for ads (hidden for premium users)
 * - [LocalPremiumRepository] for premium status
 */
@Composable
fun MainScaffold(
        config: InstrumentConfig,
        kitRepository: DefaultKitRepository,
        authRepository: AuthRepository
) {
    // One remembered controller is passed to the nav host and provided through LocalNavController,
    // so the side menu and the destinations work on the same back stack.
    val navController = rememberNavController()

    // Track current route
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // The back-stack entry is observed as state, so this recomputes on every navigation; it is
    // null until the graph has an entry.
    val currentRoute = navBackStackEntry?.destination?.route

    // Set by the nav host; the side menu is hidden while this is true
    var isMenuOpen by remember { mutableStateOf(false) }

    // Premium status
    val premiumRepository = LocalPremiumRepository.current
    // When no premium repository is provided, status falls back to a remembered false and the
    // banner shows. Otherwise the isPremium() flow is collected, seeded with isPremiumValue() so
    // the first frame uses the current status rather than a default.
    val premiumStatus = premiumRepository?.isPremium()?.collectAsState(
        initial = premiumRepository.isPremiumValue()
    ) ?: remember { mutableStateOf(false) }

    // Banner dimensions based on premium status
    val bannerDimensions =
            if (premiumStatus.value) {
                // Premium users get BannerDimensions built from its default arguments; descendants
                // read whichever value is chosen here through LocalBannerDimensions.
                BannerDimensions()
            } else {
                // Users who are not premium get BANNER_WIDTH by BANNER_HEIGHT.
                BannerDimensions(BANNER_WIDTH, BANNER_HEIGHT)
            }

    // Provide dependencies via CompositionLocals
    CompositionLocalProvider(
            LocalNavController provides navController,
            LocalInstrumentConfig provides config,
            LocalBannerDimensions provides bannerDimensions,
            LocalAuthRepository provides authRepository
    ) {
        // The cutout padding applies to both children, so the menu, the content and the overlaid
        // banner all stay clear of the display cutout.
        Box(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.displayCutout)) {
            // Content Row with side menu
            Row(modifier = Modifier.fillMaxSize()) {
                // Side Menu (hidden on certain routes)
                if (!isMenuOpen) {
                    // The arguments are, in order, the current route, the handler for a chosen
                    // route, the settings handler and the premium handler.
                    SideMenu(
                            currentRoute,
                            { route ->
                                navController.navigate(route) {
                                    // Pops everything above "kit_center" and saves its state,
                                    // skips pushing a copy of a destination already on top, and
                                    // restores any saved state for the target; for example, the
                                    // stack kit_center, A, B becomes kit_center, C.
                                    popUpTo("kit_center") { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            {
                                // Settings uses the same back-stack options with a fixed route.
                                navController.navigate("settings") {
                                    popUpTo("kit_center") { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            {
                                // The premium route is built with "side_menu" as its argument.
                                navController.navigate(InstrumentDestinations.premiumRoute("side_menu")) {
                                    popUpTo("kit_center") { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            }
                    )
                }

                // Main navigation
                InstrumentNavHost(
                        navController,
                        config,
                        kitRepository,
                        { hidden -> isMenuOpen = hidden }
                )
            }

            // Banner at top end (hidden for premium)
            if (!premiumStatus.value) {
                // Drawn after the row, so it sits above the content; wrapContentSize keeps the
                // banner at its own size in the top-end corner instead of filling the box.
                Box(
                        modifier = Modifier.align(Alignment.TopEnd).wrapContentSize(Alignment.TopEnd)
                ) { AdMobBanner() }
            }
        }
    }
}

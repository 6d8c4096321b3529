/*
 * Shows a fixed-size banner slot that holds a shared AdView from GlobalBannerManager once it has
 * loaded, and otherwise a clickable box with a remove-ads label. AdMobBanner reads the config and
 * premium repository from composition locals, and shows the box at once if either is missing.
 * Otherwise it gets the manager and its AdView once through remember, and a polling effect
 * switches a showFallback state between the two views. By default the box navigates to the premium
 * route, passing "ad_banner".
 */
package com.belnonia.instrument.core.ui.banner

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.belnonia.instrument.R
import com.belnonia.instrument.core.ads.GlobalBannerManager
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.settings.LocalPremiumRepository
import kotlinx.coroutines.delay

/**
 * The ad and the fallback box share these sizes, so switching between them does not shift the
 * layout.
 */
val BANNER_WIDTH = 320.dp
val BANNER_HEIGHT = 50.dp

@Composable
fun AdMobBanner(
    text: String = "",
    modifier: Modifier = Modifier,
    removeAdsText: String? = null,
    onFallbackClick: (() -> Unit)? = null,
) {
    val context: Context = LocalContext.current
    val config = LocalInstrumentConfig.current
    val premiumRepository = LocalPremiumRepository.current
    // This is resolved before the null check, so both fallback branches use the same remembered
    // lambda.
    val defaultFallbackClick = getDefaultFallbackAction()

    // A caller-supplied removeAdsText is used as given, without the appended mark.
    val safeText = removeAdsText ?: (stringResource(R.string.banner_remove_ads) + " ❌")

    // Without config or a premium repository no manager is built, so no ad is requested.
    if (config == null || premiumRepository == null) {
        BannerFallback(safeText, onFallbackClick ?: defaultFallbackClick, modifier)
        return
    }

    // This has no key, so the first manager is kept for this composition even if the context or
    // config change later.
    val globalBannerManager = remember {
        GlobalBannerManager.getInstance(context, config, premiumRepository)
    }

    // getOrCreateAdView can return null, and a null view keeps the fallback branch below.
    val adView = remember(globalBannerManager) {
        globalBannerManager.getOrCreateAdView(context)
    }

    var showFallback by remember { mutableStateOf(false) }

    // Polls once a second after a one-second delay and stops at the first settled state. An error,
    // or a non-null AdView still not reported loaded, switches to the fallback; only an error or a
    // loaded ad ends the loop, or leaving composition cancels it.
    LaunchedEffect(globalBannerManager) {
        delay(1000)
        while (true) {
            if (globalBannerManager.hasError() || (adView != null && !globalBannerManager.isBannerLoaded())) {
                showFallback = true
                if (globalBannerManager.hasError()) break
            }
            if (globalBannerManager.isAdLoaded()) {
                showFallback = false
                break
            }
            delay(1000)
        }
    }

    // showFallback starts false, so a non-null AdView is shown for about one second before the
    // first poll can hide it.
    if (adView != null && !showFallback) {
        // The factory returns the same remembered instance and update is empty, so recomposition
        // never reconfigures the view.
        AndroidView(
            factory = { adView },
            modifier = modifier
                .width(BANNER_WIDTH)
                .height(BANNER_HEIGHT)
                .background(MaterialTheme.colorScheme.surface),
            update = {},
        )

        DisposableEffect(Unit) {
            // Nothing to release; the AdView is reused via GlobalBannerManager.
            onDispose {
            }
        }
    } else {
        BannerFallback(safeText, onFallbackClick ?: defaultFallbackClick, modifier)
    }
}

@Composable
private fun getDefaultFallbackAction(): () -> Unit {
    val navController = LocalNavController.current
    // This is keyed on navController, so the lambda is rebuilt only when the controller changes;
    // with a null controller a click does nothing.
    return remember(navController) {
        {
            navController?.navigate(
                route = InstrumentDestinations.premiumRoute("ad_banner")
            )
        }
    }
}

@Composable
private fun BannerFallback(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clipping comes before background and border so both follow the small shape's corners, and
    // clickable makes the whole 320x50 box the tap target.
    Box(
        modifier = modifier
            .width(BANNER_WIDTH)
            .height(BANNER_HEIGHT)
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), MaterialTheme.shapes.small)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
    }
}

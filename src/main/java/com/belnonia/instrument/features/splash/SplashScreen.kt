/*
 * Shows a logo, spinner and status text while SplashViewModel initializes, then hands off to the
 * caller once initialization ends in Ready or Error. handleInitializationComplete checks
 * PremiumRepository: premium users go straight on, and others wait for an App Open Ad through
 * MyApplication.showAdWhenReady with a timeout. completeAndNavigate marks the cold start complete
 * before invoking the navigation callback, on both the premium and the ad path.
 */
package com.belnonia.instrument.features.splash

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import com.belnonia.instrument.R
import com.belnonia.instrument.core.MyApplication
import com.belnonia.instrument.core.OnShowAdCompleteListener
import com.belnonia.instrument.features.premium.PremiumRepository

private const val TAG = "SplashScreen"

@Composable
fun SplashScreen(
    repository: PremiumRepository,
    onInitializationComplete: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // remember keeps one view model for the life of this composition, so a different repository
    // passed on recomposition is not picked up.
    val viewModel = remember { SplashViewModel(repository) }
    val splashState by viewModel.splashState.collectAsState()

    // Keyed on Unit, so initialize runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        Log.d(TAG, "SplashScreen: Starting initialization...")
        viewModel.initialize()
    }

    // Restarts whenever splashState changes. Loading does nothing, while Ready and Error both
    // continue, so a failed initialization does not block startup.
    LaunchedEffect(splashState) {
        when (splashState) {
            is SplashState.Ready -> {
                Log.d(TAG, "SplashScreen: Initialization complete")
                handleInitializationComplete(context, repository, onInitializationComplete)
            }
            is SplashState.Error -> {
                Log.w(TAG, "SplashScreen: Initialization failed, continuing anyway")
                handleInitializationComplete(context, repository, onInitializationComplete)
            }
            else -> Unit
        }
    }

    val cs = MaterialTheme.colorScheme
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(cs.surface),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.ol),
                contentDescription = stringResource(id = R.string.logo),
                modifier = Modifier.size(220.dp)
            )

            Spacer(modifier = Modifier.height(20.dp))

            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = cs.primary,
                strokeWidth = 4.dp
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The when has no else, so a new SplashState subtype needs a branch here for this to
            // compile.
            val statusText = when (splashState) {
                is SplashState.Loading -> stringResource(id = R.string.loading_dots)
                is SplashState.Ready -> stringResource(id = R.string.ready_exclamation)
                is SplashState.Error -> stringResource(id = R.string.starting_dots)
            }

            Text(
                text = statusText,
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant
            )
        }
    }
}

private fun handleInitializationComplete(
    context: Context,
    premiumRepository: PremiumRepository,
    onInitializationComplete: () -> Unit
) {
    val isPremium = premiumRepository.isPremiumValue()
    Log.d(TAG, "handleInitializationComplete: isPremium=$isPremium")

    // LocalContext may be a ContextWrapper rather than the Activity itself. In that case the cast
    // gives null and the fallback branch below is taken.
    val activity = context as? Activity
    val application = activity?.application as? MyApplication

    if (isPremium) {
        Log.d(TAG, "User is PREMIUM - skipping App Open Ad")
        completeAndNavigate(application, onInitializationComplete)
        return
    }

    Log.d(TAG, "User is NOT premium - waiting for App Open Ad to load...")

    if (activity != null && application != null) {
        Log.d(TAG, "Calling showAdWhenReady with 5s timeout...")
        // 5000L is the timeout in milliseconds. On this path, navigation happens only when
        // onShowAdComplete is called.
        application.showAdWhenReady(activity, 5000L, object : OnShowAdCompleteListener {
            override fun onShowAdComplete() {
                Log.d(TAG, "App Open Ad complete (shown, failed, or timeout), navigating to main screen")
                completeAndNavigate(application, onInitializationComplete)
            }
        })
    } else {
        Log.w(TAG, "Could not get Activity or MyApplication instance, skipping ad")
        Log.d(TAG, "activity=$activity, application=$application")
        // This fallback calls the callback directly, so markColdStartComplete is not invoked here.
        onInitializationComplete()
    }
}

private fun completeAndNavigate(
    application: MyApplication?,
    onInitializationComplete: () -> Unit
) {
    // Marks the cold start before navigating. With a null application, only the callback runs.
    application?.markColdStartComplete()
    onInitializationComplete()
}

package com.belnonia.instrument.features.profile

import android.content.Context
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.SupabaseAuthRepository
import com.belnonia.instrument.testConfig

/**
 * [content] as route [start] of a nav host with [routes] beside it, under the locals the app's scaffold provides
 * (auth, nav controller, config; no premium repository, so no ads), against the backend stand-in; [picker], when given, answers the
 * activity results (the system's image picker).
 */
fun ComposeContentTestRule.showInApp(
    context: Context,
    start: String,
    routes: NavGraphBuilder.() -> Unit,
    picker: ActivityResultRegistryOwner? = null,
    content: @Composable () -> Unit,
) = setContent {
    val navController = rememberNavController()
    val config = testConfig()
    val locals = listOfNotNull(
        LocalAuthRepository provides SupabaseAuthRepository(SupabaseClientProvider.instance),
        LocalNavController provides navController,
        LocalInstrumentConfig provides config,
        picker?.let { LocalActivityResultRegistryOwner provides it },
    )
    CompositionLocalProvider(*locals.toTypedArray()) {
        NavHost(navController, startDestination = start) {
            composable(start) { content() }
            routes()
        }
    }
}

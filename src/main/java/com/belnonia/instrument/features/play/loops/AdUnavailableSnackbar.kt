/*
 * Looks up the ad-unavailable error text through the caller's Context and shows it in the given
 * snackbar host.
 */
package com.belnonia.instrument.features.play.loops

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.belnonia.instrument.R

/**
 * Show ad unavailable snackbar
 */
suspend fun showAdUnavailableSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
    // Suspends until the snackbar is dismissed.
    snackbarHostState.showSnackbar(context.getString(R.string.error_ad_unavailable))
}

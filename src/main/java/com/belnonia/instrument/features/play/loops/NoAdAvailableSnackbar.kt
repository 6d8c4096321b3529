/*
 * Tells the user no ad is available by showing the matching error string in the given snackbar
 * host.
 */
package com.belnonia.instrument.features.play.loops

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.belnonia.instrument.R

/**
 * Show no ad available snackbar
 */
suspend fun showNoAdAvailableSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
    // Suspends until the snackbar is dismissed.
    snackbarHostState.showSnackbar(context.getString(R.string.error_no_ad_available))
}

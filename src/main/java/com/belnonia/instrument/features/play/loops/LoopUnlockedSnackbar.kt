/*
 * Confirms an unlocked loop by showing the loop_unlocked string in the given snackbar host.
 */
package com.belnonia.instrument.features.play.loops

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.belnonia.instrument.R

/**
 * Show loop unlocked snackbar
 */
suspend fun showLoopUnlockedSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
    // Returns once the snackbar is dismissed.
    snackbarHostState.showSnackbar(context.getString(R.string.loop_unlocked))
}

package com.belnonia.instrument.features.play.loops

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Forces a reload and keeps the refreshing flag set for half a second.
 */
suspend fun refreshLoops(viewModel: LoopsTabViewModel, isRefreshing: MutableState<Boolean>) {
    isRefreshing.value = true
    viewModel.forceRefresh()
    // The flag stays set for 500 ms after forceRefresh returns.
    delay(500)
    isRefreshing.value = false
}

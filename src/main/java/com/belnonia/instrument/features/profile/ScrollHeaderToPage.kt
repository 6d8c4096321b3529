package com.belnonia.instrument.features.profile

import androidx.compose.foundation.pager.PagerState

/**
 * Suspends until the animated scroll ends or the coroutine is cancelled.
 */
private suspend fun scrollHeaderToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}

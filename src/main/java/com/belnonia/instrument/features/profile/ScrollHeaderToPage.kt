/*
 * Animates the pager to the given page, suspending until the animation ends.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollHeaderToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}

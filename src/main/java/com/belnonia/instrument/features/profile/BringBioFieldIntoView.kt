/*
 * Waits briefly, then scrolls the element tied to the given requester into view.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
internal suspend fun bringBioFieldIntoView(requester: BringIntoViewRequester) {
    // Cancelling the caller during this wait skips the scroll.
    delay(300)
    requester.bringIntoView()
}

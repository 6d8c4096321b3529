/*
 * Waits a short time, then brings the element linked to the requester into view.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
internal suspend fun bringSocialLinkFieldIntoView(requester: BringIntoViewRequester) {
    // A cancellation during this delay means the scroll never runs.
    delay(300)
    requester.bringIntoView()
}

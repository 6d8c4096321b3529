/*
 * Pauses for a moment, then asks the element bound to the requester to be shown.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
internal suspend fun bringDisplayNameFieldIntoView(requester: BringIntoViewRequester) {
    // If the caller is cancelled while waiting, no scroll happens.
    delay(300)
    requester.bringIntoView()
}

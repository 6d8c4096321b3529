/*
 * Builds the dialog for a locked loop on the shared LockedItemDialog, passing it the loop's name,
 * its cover, a message naming the loop, a close icon and two full-width buttons. The filled button
 * runs the caller's ad callback and the outlined one the Premium callback. The dialog holds no
 * state of its own, so it goes away only when the caller stops composing it. The button contents
 * are RowScope extensions so they can be placed in the buttons' Row content.
 */
package com.belnonia.instrument.features.play.loops

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.kits.LockedItemDialog

/**
 * Offers a locked loop for a rewarded ad, or every loop with Premium.
 */
@Composable
fun UnlockLoopDialog(
    loop: Loop,
    onDismiss: () -> Unit,
    onWatchAd: () -> Unit,
    onUnlockAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LockedItemDialog(
        title = loop.name,
        coverUrl = loop.coverUrl,
        message = stringResource(R.string.unlock_loop_message, loop.name),
        onDismiss = onDismiss,
        closeIcon = { closeIconContent() },
        modifier = modifier,
    ) {
        // Neither button closes the dialog itself; the callbacks must clear the state that shows
        // it.
        Button(onClick = onWatchAd, modifier = Modifier.fillMaxWidth()) { watchAdRowContent() }
        OutlinedButton(onClick = onUnlockAll, modifier = Modifier.fillMaxWidth()) { unlockAllRowContent() }
    }
}

@Composable
fun RowScope.watchAdRowContent() {
    // Uses the same string as the locked-loop icon's description in LoopCard.
    Text(stringResource(R.string.watch_ad_and_access))
    Spacer(Modifier.width(4.dp))
    Icon(Icons.Default.ChevronRight, contentDescription = null)
}

@Composable
fun RowScope.unlockAllRowContent() {
    Text(stringResource(R.string.unlock_all_loops))
    Spacer(Modifier.width(4.dp))
    // Unspecified tint keeps the crown drawable's own colors
    Icon(
        painter = painterResource(R.drawable.crown),
        contentDescription = null,
        modifier = Modifier.size(28.dp),
        tint = Color.Unspecified,
    )
}

/**
 * Plain composable rather than a RowScope extension, since it is passed as the dialog's closeIcon
 * slot.
 */
@Composable
fun closeIconContent() {
    Icon(Icons.Default.Close, contentDescription = null)
}

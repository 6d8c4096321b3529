/*
 * Builds the lock dialog for a kit that can be opened with a rewarded ad or by upgrading.
 * UnlockKitDialog fills LockedItemDialog with the kit's name, effective cover and a message naming
 * the kit, then stacks two full-width actions. LockedItemDialog owns the layout and sends the
 * close icon, back presses and outside taps to the same onDismiss.
 */
package com.belnonia.instrument.features.play.kits

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.belnonia.instrument.R
import com.belnonia.instrument.features.play.Kit

/**
 * Offers a locked kit for a rewarded ad, or every kit with Premium.
 */
@Composable
fun UnlockKitDialog(
    kit: Kit,
    onDismiss: () -> Unit,
    onWatchAd: () -> Unit,
    onUpgrade: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied to the Card inside the dialog, so any size or padding it
    // sets acts on the card and not on the dialog window.
    LockedItemDialog(
        title = kit.name,
        coverUrl = kit.effectiveCoverUrl,
        message = stringResource(R.string.unlock_kit_message, kit.name),
        onDismiss = onDismiss,
        closeIcon = UnlockKitDialogLambdas.closeIcon,
        modifier = modifier,
    ) {
        // The filled style marks the ad as the main action. Neither button calls onDismiss, so
        // closing the dialog after an action is left to the caller.
        Button(onClick = onWatchAd, modifier = Modifier.fillMaxWidth(), content = UnlockKitDialogLambdas.watchAdButtonContent)
        OutlinedButton(onClick = onUpgrade, modifier = Modifier.fillMaxWidth(), content = UnlockKitDialogLambdas.unlockAllKitsButtonContent)
    }
}

/**
 * The frame the lock dialogs of kits and loops share: a close button, the item's cover and name, why it is locked,
 * and the ways to open it.
 */
@Composable
internal fun LockedItemDialog(
    title: String,
    coverUrl: String?,
    message: String,
    onDismiss: () -> Unit,
    closeIcon: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable ColumnScope.() -> Unit,
) {
    // Back presses and taps outside the card reach onDismissRequest, which shares onDismiss with
    // the close icon.
    Dialog(onDismissRequest = onDismiss) {
        Card(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
            Box(modifier = Modifier.fillMaxWidth()) {
                // The close button sits alone in a full-width Box, so it gets its own strip along
                // the card's top edge.
                IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd), content = closeIcon)
            }
            // spacedBy(12.dp) sets the gap between the cover, title, message and every action that
            // actions() emits, because all of them are children of this Column.
            Column(
                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Clipping comes before background, so the rounded corners also shape the
                // surfaceVariant fill. That fill stays visible whenever no image is drawn.
                AsyncImage(
                    model = coverUrl,
                    contentDescription = title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(120.dp).clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                )
                Text(title, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
                Text(message, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
                // actions runs in this Column's ColumnScope, so the caller's buttons stack under
                // the message with the same spacing.
                actions()
            }
        }
    }
}

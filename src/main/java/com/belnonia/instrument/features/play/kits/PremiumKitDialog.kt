/*
 * Shows the lock dialog for a kit that only Premium opens. It fills the shared LockedItemDialog
 * frame with the kit's name, its effective cover and a message naming the kit, then adds a single
 * full-width subscribe button that calls onUpgrade.
 */
package com.belnonia.instrument.features.play.kits

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.belnonia.instrument.R
import com.belnonia.instrument.features.play.Kit

/**
 * A Premium-only kit: the only way in is to subscribe.
 */
@Composable
fun PremiumKitDialog(kit: Kit, onDismiss: () -> Unit, onUpgrade: () -> Unit) {
    LockedItemDialog(
        title = kit.name,
        coverUrl = kit.effectiveCoverUrl,
        message = stringResource(R.string.premium_kit_message, kit.name),
        onDismiss = onDismiss,
        closeIcon = PremiumKitDialogLambdas.closeIcon,
    ) {
        Button(onClick = onUpgrade, modifier = Modifier.fillMaxWidth(), content = PremiumKitDialogLambdas.subscribeButtonContent)
    }
}

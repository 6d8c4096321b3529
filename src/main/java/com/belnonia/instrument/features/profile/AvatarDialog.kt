package com.belnonia.instrument.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * The profile's avatar, enlarged, with the name under it; a tap outside or on "Fechar" closes it.
 */
@Composable
fun AvatarDialog(avatarUrl: String, displayName: String, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.extraLarge) {
            Column(
                Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                ProfileAvatar(avatarUrl, displayName, 240.dp)
                Text(displayName, style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = onDismiss) { Text("Fechar") }
            }
        }
    }
}

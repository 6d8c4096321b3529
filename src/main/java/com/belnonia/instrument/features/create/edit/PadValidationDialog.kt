/*
 * Lists every entry of errors in an alert dialog under one general message, one bullet per pad
 * with its name and the text getErrorMessage picks for it; both OK and dismissal call onDismiss.
 */
package com.belnonia.instrument.features.create.edit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R

/** Why the kit can't be saved yet: each pad that lacks its image, its sound or both. */
@Composable
fun PadValidationDialog(
    errors: List<PadValidationError>,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.pad_validation_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(stringResource(R.string.pad_validation_message))
                // Bullets follow the list's order; an empty list leaves only the general message
                // above.
                errors.forEach { error ->
                    Text("• ${error.padName}: ${error.getErrorMessage()}", color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.settings_ok)) } },
    )
}

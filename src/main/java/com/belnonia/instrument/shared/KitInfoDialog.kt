/*
 * Shows a modal dialog that edits local copies of a kit's name and description, then hands the
 * trimmed values to onPublish. The dialog never closes itself: the caller removes it, through
 * onDismiss or after handling onPublish. While isPublishing is true, both fields, both buttons and
 * outside dismissal are disabled.
 */
package com.belnonia.instrument.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R

/**
 * Edits a kit's name and description. With [showPublishAndClose] the confirm button publishes
 * (and shows progress while [isPublishing]); otherwise it saves. [onPublish] gets the edited name
 * and description; a blank name can't be confirmed.
 */
@Composable
fun KitInfoDialog(
    title: String,
    description: String,
    showPublishAndClose: Boolean,
    isPublishing: Boolean,
    onDismiss: () -> Unit,
    onPublish: (String, String) -> Unit,
) {
    // remember is keyed on the incoming title, so if the caller passes a different title the field
    // resets to it and discards typing. The description below works the same way.
    var name by remember(title) { mutableStateOf(title) }
    var text by remember(description) { mutableStateOf(description) }
    // Outside taps and back are ignored while publishing, so a publish in progress can't be
    // abandoned from here.
    AlertDialog(
        onDismissRequest = { if (!isPublishing) onDismiss() },
        title = { Text(stringResource(if (showPublishAndClose) R.string.publish_kit else R.string.kit_info_title)) },
        text = {
            Column {
                // singleLine keeps line breaks out of the name, while the description field below
                // allows several lines.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(R.string.kit_name)) },
                    singleLine = true,
                    enabled = !isPublishing,
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text(stringResource(R.string.kit_description)) },
                    minLines = 2,
                    enabled = !isPublishing,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onPublish(name.trim(), text.trim()) }, enabled = name.isNotBlank() && !isPublishing) {
                // The confirm button is enabled only for a non-blank name, so a name like "   "
                // can't be sent, and the trimmed name passed on is never empty. While publishing,
                // a small spinner replaces the label.
                if (isPublishing) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text(stringResource(if (showPublishAndClose) R.string.publish_kit else R.string.action_save))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isPublishing) { Text(stringResource(R.string.action_cancel)) }
        },
    )
}

package com.belnonia.instrument.features.create.edit

import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.belnonia.instrument.R

/** Picks the kit's background image from the device; it is uploaded while the dialog shows its progress. */
@Composable
fun BackgroundPickerDialog(
    currentBackgroundUrl: String?,
    onDismiss: () -> Unit,
    onBackgroundSelected: (Uri) -> Unit,
    isUploading: Boolean,
    uploadError: String?,
) {
    // Dismiss requests are ignored while uploading, so the progress and any error stay visible.
    AlertDialog(
        onDismissRequest = { if (!isUploading) onDismiss() },
        title = { Text(stringResource(R.string.kit_background)) },
        text = {
            UploadPane(
                currentBackgroundUrl, "image/*", R.string.choose_image, Icons.Default.Wallpaper,
                isUploading, uploadError, onBackgroundSelected, onDismiss,
            )
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isUploading) { cancelButtonContent() } },
    )
}

/*
 * Shows a dialog with two tabs for choosing a pad's image. The upload tab passes a picked device
 * file to onImageSelected and closes through onDismiss once the caller's upload ends without an
 * error. The presets tab lays out a three-column grid of kit images, and each tap passes that
 * image's URL to onPresetImageSelected. The caller runs the upload and drives isUploading and
 * uploadError; the dialog only reflects them and blocks dismissal while they say an upload is
 * running.
 */
package com.belnonia.instrument.features.create.edit

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.belnonia.instrument.R
import com.belnonia.instrument.features.create.EditablePad

/**
 * Picks the selected pad's image: a file from the device (uploaded while the dialog shows its progress) or a preset,
 * the image of a pad of a kit of this instrument.
 */
@Composable
fun ImagePickerDialog(
    pad: EditablePad,
    onDismiss: () -> Unit,
    onImageSelected: (Uri) -> Unit,
    onPresetImageSelected: (String) -> Unit,
    isUploading: Boolean,
    uploadError: String?,
    presets: List<KitPresets>,
    isLoadingPresets: Boolean,
) {
    // Has no key, so the chosen tab survives recompositions, even with a different pad, and starts
    // again at Upload each time the dialog enters composition.
    var tab by remember { mutableStateOf(ImagePickerTab.UPLOAD) }
    // Back and outside taps do nothing during an upload, so the dialog stays up until UploadPane
    // sees the upload end and can close it.
    AlertDialog(
        onDismissRequest = { if (!isUploading) onDismiss() },
        title = { Text(stringResource(R.string.pad_image) + ": " + pad.name) },
        text = {
            Column {
                // The tab's ordinal is the TabRow index and entries[it] maps the index back, so
                // the enum's order must match PickerTabs' labels: Upload first, then Presets.
                PickerTabs(tab.ordinal) { tab = ImagePickerTab.entries[it] }
                when (tab) {
                    // onDismiss is passed as UploadPane's onUploaded, so a successful upload
                    // closes the dialog by itself; the pad's current image is shown as the
                    // preview.
                    ImagePickerTab.UPLOAD -> UploadPane(
                        pad.imageUrl, "image/*", R.string.choose_image, Icons.Default.Image,
                        isUploading, uploadError, onImageSelected, onDismiss,
                    )
                    ImagePickerTab.PRESETS -> {
                        // Kits with no images are dropped, so no header sits over an empty row; if
                        // every kit is empty, the placeholder shows a spinner or the no-presets
                        // text.
                        val kits = presets.filter { it.images.isNotEmpty() }
                        if (kits.isEmpty()) {
                            PresetsPlaceholder(isLoadingPresets)
                        } else {
                            // Caps the grid at 360dp so a long preset list scrolls inside the
                            // dialog instead of growing it.
                            LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.heightIn(max = 360.dp)) {
                                kits.forEach { kit ->
                                    item(key = kit.kitId, span = { GridItemSpan(maxLineSpan) }) { KitNameHeader(kit) }
                                    // Keys join the kit id and the image id, so the same image id
                                    // in two kits stays unique in the grid; a tap only reports the
                                    // URL, and closing is left to the caller.
                                    items(kit.images, key = { "${kit.kitId}/${it.id}" }) { image ->
                                        AsyncImage(
                                            model = image.imageUrl,
                                            contentDescription = image.name,
                                            contentScale = ContentScale.Fit,
                                            modifier = Modifier
                                                .aspectRatio(1f)
                                                .clip(RoundedCornerShape(8.dp))
                                                .clickable { onPresetImageSelected(image.imageUrl) },
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isUploading) { cancelButtonContent() }
        },
    )
}

/*
 * Edits a pad's width and rotation in local state seeded from the pad and mirrors both on a live
 * preview. Only Apply passes the two values to onConfirm; Cancel and dismissal drop them.
 */
package com.belnonia.instrument.features.create.edit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.belnonia.instrument.R
import com.belnonia.instrument.features.create.EditablePad
import kotlin.math.roundToInt

/**
 * Sets the selected pad's width (10 to 100 % of the screen's width, the same bounds as a pinch) and its rotation
 * (0 to 360 degrees), with a preview of the pad; nothing changes until Apply.
 */
@Composable
fun ResizePadDialog(
    pad: EditablePad,
    onDismiss: () -> Unit,
    onConfirm: (size: Float, rotation: Float) -> Unit,
) {
    // The seed is clamped into the slider's range so the slider never starts out of bounds, for
    // example 150 becomes 100 and 5 becomes 10.
    var width by remember { mutableFloatStateOf(pad.widthPercent.coerceIn(10f, 100f)) }
    // Kotlin's % keeps the dividend's sign, hence the +360 and the second %. For example, -90
    // gives -90, then 270, then 270, and 450 gives 90, then 450, then 90, so any angle lands in 0
    // until 360.
    var rotation by remember { mutableFloatStateOf(((pad.rotation % 360f) + 360f) % 360f) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.resize_pad)) },
        text = {
            Column {
                Box(Modifier.fillMaxWidth().height(140.dp), contentAlignment = Alignment.Center) {
                    // The preview side is 1.2dp per percent, so 10 % draws at 12dp and 100 % at
                    // 120dp, which fits the 140dp box before rotation.
                    val preview = Modifier.size((width * 1.2f).dp).rotate(rotation)
                    if (pad.imageUrl.isNullOrBlank()) {
                        Icon(Icons.Default.MusicNote, contentDescription = pad.name, modifier = preview)
                    } else {
                        AsyncImage(model = pad.imageUrl, contentDescription = pad.name, modifier = preview)
                    }
                }
                // Only the label is rounded, so 33.6 shows as 34; onConfirm still gets the
                // unrounded float.
                Text(stringResource(R.string.pad_width) + ": " + width.roundToInt())
                Slider(value = width, onValueChange = { width = it }, valueRange = 10f..100f)
                Text(stringResource(R.string.pad_rotation) + ": " + rotation.roundToInt())
                // The slider can reach 360, which is passed on as 360 and not folded to 0.
                Slider(value = rotation, onValueChange = { rotation = it }, valueRange = 0f..360f)
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(width, rotation) }) { Text(stringResource(R.string.action_apply)) } },
        dismissButton = { TextButton(onClick = onDismiss) { cancelButtonContent() } },
    )
}

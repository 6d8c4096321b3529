package com.belnonia.instrument.features.create.edit

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.belnonia.instrument.R

/**
 * Aspect ratio icon without a content description.
 */
@Composable
fun aspectRatioIcon() {
    // A null description marks the icon as decorative, so accessibility services skip it; any
    // meaning must come from nearby text.
    Icon(imageVector = Icons.Default.AspectRatio, contentDescription = null)
}

/**
 * White save icon described by the "complete" string.
 */
@Composable
fun completeIcon() {
    // The fixed white tint overrides the ambient content colour, so the icon only shows on a dark
    // background; its description is announced by screen readers.
    Icon(imageVector = Icons.Default.Save, contentDescription = stringResource(id = R.string.complete), tint = Color.White)
}

/**
 * Image icon without a content description.
 */
@Composable
fun imageIcon() {
    Icon(imageVector = Icons.Default.Image, contentDescription = null)
}

/**
 * Text showing the pad sound string.
 */
@Composable
fun padSoundText() {
    // stringResource resolves against the current configuration, so the label follows locale
    // changes on recomposition.
    Text(text = stringResource(id = R.string.pad_sound))
}

/**
 * Text showing the delete pad string.
 */
@Composable
fun deletePadText() {
    Text(text = stringResource(id = R.string.delete_pad))
}

/**
 * Text showing the close action string.
 */
@Composable
fun closeText() {
    Text(text = stringResource(id = R.string.action_close))
}

/**
 * White wallpaper icon described by the kit background string.
 */
@Composable
fun kitBackgroundIcon() {
    // Same fixed white tint as completeIcon, with its own spoken description.
    Icon(imageVector = Icons.Default.Wallpaper, contentDescription = stringResource(id = R.string.kit_background), tint = Color.White)
}

/**
 * White back arrow icon described by the back action string.
 */
@Composable
fun backIcon() {
    Icon(imageVector = Icons.Default.ArrowBack, contentDescription = stringResource(id = R.string.action_back), tint = Color.White)
}

/**
 * Delete icon without a content description.
 */
@Composable
fun deleteIcon() {
    // Decorative like aspectRatioIcon, so screen readers skip it.
    Icon(imageVector = Icons.Default.Delete, contentDescription = null)
}

/**
 * Close icon without a content description.
 */
@Composable
fun closeIcon() {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
}

/**
 * Text showing the pad image string.
 */
@Composable
fun padImageText() {
    Text(text = stringResource(id = R.string.pad_image))
}

/**
 * Audio file icon without a content description.
 */
@Composable
fun audioFileIcon() {
    Icon(imageVector = Icons.Default.AudioFile, contentDescription = null)
}

/**
 * Text showing the resize pad string.
 */
@Composable
fun resizePadText() {
    Text(text = stringResource(id = R.string.resize_pad))
}

/**
 * White add icon described by the add pad string.
 */
@Composable
fun addIcon() {
    Icon(imageVector = Icons.Default.Add, contentDescription = stringResource(id = R.string.add_pad), tint = Color.White)
}

/**
 * White info icon described by the kit info string.
 */
@Composable
fun kitInfoIcon() {
    Icon(imageVector = Icons.Default.Info, contentDescription = stringResource(id = R.string.kit_info), tint = Color.White)
}

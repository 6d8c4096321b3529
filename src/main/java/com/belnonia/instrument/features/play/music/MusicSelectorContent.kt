package com.belnonia.instrument.features.play.music

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R

/**
 * Icon and label are both tinted white. The row sets no background or click handling of its own.
 */
@Composable
fun renderAddMusicRow() {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon's description differs from the visible label, so screen readers announce both
        // strings.
        Icon(
            imageVector = Icons.Default.FolderOpen, 
            contentDescription = stringResource(R.string.add_music), 
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.open_files),
            color = Color.White
        )
    }
}

/**
 * This only draws the icon. It takes no modifier or click handler, and its tint is left at the
 * default.
 */
@Composable
fun renderRemoveIcon() {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = stringResource(R.string.remove)
    )
}

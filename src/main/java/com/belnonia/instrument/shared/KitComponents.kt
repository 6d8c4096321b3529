package com.belnonia.instrument.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Publish
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belnonia.instrument.R

@Composable
fun composePublishIcon() {
    // The content description comes from a string resource so screen readers announce it in the
    // user's language.
    Icon(
        imageVector = Icons.Default.Publish,
        contentDescription = stringResource(id = R.string.publish_kit),
        modifier = Modifier.size(20.dp)
    )
}

@Composable
fun composeEditIcon() {
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = stringResource(id = R.string.edit_kit),
        modifier = Modifier.size(20.dp)
    )
}

@Composable
fun composeCannotDeleteTitle() {
    Text(stringResource(id = R.string.kit_cannot_be_deleted_title))
}

@Composable
fun composeCannotDeleteDialog() {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top) {
        Text(stringResource(id = R.string.kit_cannot_be_deleted_message))
        Spacer(Modifier.height(12.dp))
        // bodySmall and onSurfaceVariant make the explanation read as secondary to the main
        // message above it.
        Text(
            text = stringResource(id = R.string.kit_cannot_be_deleted_explanation),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
fun RowScope.composeRetryButtonText() {
    Text(stringResource(id = R.string.action_retry))
}

@Composable
fun composeDuplicateIcon() {
    Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = stringResource(id = R.string.duplicate_kit),
        modifier = Modifier.size(20.dp)
    )
}

@Composable
fun RowScope.composeCancelButtonText() {
    Text(stringResource(id = R.string.action_cancel))
}

@Composable
fun RowScope.composeUnlinkKitText() {
    Text(stringResource(R.string.action_unlink_kit))
}

@Composable
fun composeOptionMenuIcon() {
    // An explicit onSurface tint keeps this icon's color fixed, while the other icons take the
    // surrounding content color.
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = stringResource(id = R.string.option_menu),
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun RowScope.composeDeleteButtonText() {
    // The error color marks deletion as destructive, apart from the neutral cancel label next to
    // it.
    Text(
        text = stringResource(R.string.action_delete),
        color = MaterialTheme.colorScheme.error
    )
}

@Composable
fun RowScope.composeDialogCancelText() {
    Text(stringResource(id = R.string.action_cancel))
}

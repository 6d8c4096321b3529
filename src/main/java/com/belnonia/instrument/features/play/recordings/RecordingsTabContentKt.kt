package com.belnonia.instrument.features.play.recordings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Publish
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belnonia.instrument.R

/**
 * Compact chip with a 16dp icon and labelSmall text. Both use onPrimaryContainer, so they are
 * colored to contrast with a primaryContainer background.
 */
private val publishedLabelLambda: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the text beside it already names the state, so
        // screen readers would otherwise announce it twice.
        Icon(
            imageVector = Icons.Filled.Public,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onPrimaryContainer,
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = stringResource(id = R.string.published_label),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
}

private val titleLabelLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.title_label),
    )
}

private val descriptionLabelLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.description_label),
    )
}

/**
 * These are top-level vals so recompositions reuse one instance. Strings are resolved at
 * composition time, so they follow the current locale and configuration.
 */
private val shareIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = stringResource(id = R.string.action_share),
    )
}

private val publishIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Publish,
        contentDescription = stringResource(id = R.string.action_publish),
    )
}

private val deleteIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(id = R.string.action_delete),
    )
}

private val deleteRecordingTitleLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.delete_recording_title),
    )
}

private val publishRecordingTitleLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.publish_recording_title),
    )
}

/**
 * Error color marks this confirm label as destructive.
 */
private val deleteTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_delete),
        color = MaterialTheme.colorScheme.error,
    )
}

/**
 * The RowScope receiver matches slots typed as RowScope content, such as button contents.
 */
private val cancelTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_cancel),
    )
}

private val publishTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_publish),
    )
}

private val cancelTextLambda2: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_cancel),
    )
}

private val retryTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_retry),
    )
}

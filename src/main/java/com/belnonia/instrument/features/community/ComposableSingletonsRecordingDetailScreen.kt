/*
 * Provides the recording detail screen's back icon, title and share button content as reusable
 * composable values. Each one reads its text from string resources, so its labels follow the
 * device locale.
 */
package com.belnonia.instrument.features.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belnonia.instrument.R

internal val recordingDetailBackIcon: @Composable () -> Unit = { Icon(
        Icons.Default.ArrowBack,
        contentDescription = stringResource(R.string.action_back)
    ) }

internal val recordingDetailTitle: @Composable () -> Unit = { Text(text = stringResource(R.string.recording_details_title)) }

/**
 * An 18 dp icon, an 8 dp gap, then the label; the icon's null description means screen readers
 * announce only the action_share text.
 */
internal val recordingShareButtonContent: @Composable RowScope.() -> Unit = { Icon(
        Icons.Default.Share,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.action_share)) }

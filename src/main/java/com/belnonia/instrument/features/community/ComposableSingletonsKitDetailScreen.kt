/*
 * Supplies the reusable visual pieces of the kit detail screen: an empty placeholder slot, the
 * back and share icons, and the content of the access button. Apart from the empty lambda, each
 * piece looks up its text with stringResource, so labels and descriptions follow the app's string
 * resources and device locale.
 */
package com.belnonia.instrument.features.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belnonia.instrument.R

// Renders nothing.
internal val kitDetailEmptyContent: @Composable () -> Unit = {}

internal val kitDetailBackIcon: @Composable () -> Unit = { Icon(
        Icons.Default.ArrowBack,
        contentDescription = stringResource(R.string.action_back)
    ) }

/**
 * The label comes before the chevron with a 4 dp gap; the chevron's null description keeps it out
 * of accessibility text, so only the label is announced.
 */
internal val kitDetailAccessButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.access_button))
    Spacer(Modifier.width(4.dp))
    Icon(Icons.Default.ChevronRight, contentDescription = null) }

internal val kitDetailShareIcon: @Composable () -> Unit = { Icon(
        Icons.Default.Share,
        contentDescription = stringResource(R.string.share_button)
    ) }

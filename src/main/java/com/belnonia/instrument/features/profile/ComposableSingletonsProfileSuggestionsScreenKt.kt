/*
 * Stateless composables for a profile suggestions screen: a top bar whose title comes from
 * suggestionsTitle, and labels for continue and retry buttons. Each draws fixed content and takes
 * no parameters, so callers choose the slot and the action.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.ui.unit.dp

/**
 * TopAppBar is an experimental Material3 API, so callers must opt in before using it.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@androidx.compose.runtime.Composable
fun topAppBar() {
    androidx.compose.material3.TopAppBar(
        title = {
            suggestionsTitle()
        },
    )
}

@androidx.compose.runtime.Composable
fun suggestionsTitle() {
    androidx.compose.material3.Text(text = "Sugestões para você")
}

@androidx.compose.runtime.Composable
fun androidx.compose.foundation.layout.RowScope.retryButton() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Refresh,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.size(18.dp),
    )
    androidx.compose.foundation.layout.Spacer(
        modifier = androidx.compose.ui.Modifier.width(8.dp),
    )
    androidx.compose.material3.Text(text = "Tentar novamente")
}

@androidx.compose.runtime.Composable
fun androidx.compose.foundation.layout.RowScope.continueLabel() {
    androidx.compose.material3.Text(text = "Continuar")
}

/**
 * Draws the same icon, gap and text as retryButton.
 */
@androidx.compose.runtime.Composable
fun androidx.compose.foundation.layout.RowScope.retryRowButton() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Refresh,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.size(18.dp),
    )
    androidx.compose.foundation.layout.Spacer(
        modifier = androidx.compose.ui.Modifier.width(8.dp),
    )
    androidx.compose.material3.Text(text = "Tentar novamente")
}

/*
 * Renders the screen shown for a loop notification as a Scaffold whose top bar and body both
 * receive the caller's onDismiss callback. The loopId passed to LoopNotificationScreen flows into
 * screenContent, which displays it and hands it to logActionClicked when the primary button is
 * tapped. Closing the screen is left to the caller through onDismiss, since no navigation state is
 * held here.
 */
package com.belnonia.instrument.features.notifications

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R

private const val TAG = "LoopNotificationScreen"

/**
 * Screen displayed when a user taps on a loop notification.
 *
 * @param loopId The unique identifier of the loop from the notification.
 * @param onDismiss Callback to handle closing this screen and returning to main app.
 */
@Composable
fun LoopNotificationScreen(
    loopId: String,
    onDismiss: () -> Unit,
) {
    // This sits directly in the composable body, so it logs on every recomposition and not only
    // when the screen first opens.
    Log.d(TAG, "LoopNotificationScreen opened for loopId: $loopId")

    Scaffold(
        topBar = { topAppBarContent(onDismiss = onDismiss) },
        content = { paddingValues -> screenContent(loopId, onDismiss, paddingValues) },
    )
}

/**
 * Top app bar content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun topAppBarContent(onDismiss: () -> Unit) {
    TopAppBar(
        title = {},
        navigationIcon = { topBarActionContent(onDismiss) },
    )
}

/**
 * Content for the top bar navigation action.
 */
@Composable
private fun topBarActionContent(onDismiss: () -> Unit) {
    // Tapping the navigation icon calls the same onDismiss as the outlined button, so both exits
    // behave identically.
    IconButton(onClick = onDismiss) {
    }
}

/**
 * Main screen content.
 */
@Composable
private fun screenContent(
    loopId: String,
    onDismiss: () -> Unit,
    paddingValues: PaddingValues,
) {
    // Scaffold insets are applied before the 24dp padding, so the 24dp margin is measured inside
    // the area left clear of the top bar.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Spacer(modifier = Modifier.height(48.dp))

        Surface(
            modifier = Modifier.size(120.dp),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.secondaryContainer,
        ) {
        }

        // spacedBy(16.dp) also puts gaps around spacers, so the Surface and the title end up 16 +
        // 8 + 16 = 40dp apart.
        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = stringResource(R.string.tab_loops),
            style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center,
        )

        // The raw loopId is shown unformatted, so an empty id renders as "ID: ".
        Text(
            text = "ID: $loopId",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(16.dp))

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors =
                CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                ),
        ) {
        }

        // Inside a Column, weight(1f) takes all remaining height, which pushes the button row to
        // the bottom of the screen.
        Spacer(modifier = Modifier.weight(1f))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Both buttons use weight(1f), so each takes half of the row width left after the 8dp
            // gap.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
            ) {
            }

            // This button only logs the loopId and does not dismiss the screen.
            Button(
                onClick = { logActionClicked(loopId) },
                modifier = Modifier.weight(1f),
            ) {
            }
        }
    }
}

private fun logActionClicked(loopId: String) {
    Log.d(TAG, "Action clicked for loop: $loopId")
}

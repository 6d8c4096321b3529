/*
 * Shows a short prompt with a button that wipes all user data after the user confirms in a dialog.
 * Settings and auth repositories come from composition locals, and a DataClearingManager is built
 * only when both are present. Two local state flags drive the UI: one says whether the dialog is
 * open, the other whether clearing is running. The button logs an event and opens the dialog;
 * confirming launches a coroutine that raises the clearing flag, logs, calls clearAllData, then
 * lowers the flag and closes the dialog.
 */
package com.belnonia.instrument.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.utils.DataClearingManager
import com.belnonia.instrument.features.settings.LocalSettingsRepository
import kotlinx.coroutines.launch

/**
 * A reusable composable that suggests clearing all user data.
 * Includes a confirmation dialog and a loading state.
 */
@Composable
fun ClearDataSuggestion(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val settingsRepository = LocalSettingsRepository.current
    val authRepository = LocalAuthRepository.current

    // The manager is only available if all its dependencies are present.
    // We remember it to avoid re-creating it on every recomposition.
    val dataClearingManager = remember(settingsRepository, authRepository) {
        // Because both repositories are remember keys, a new manager is built whenever either
        // reference changes, and it returns to null if either becomes null.
        if (settingsRepository != null && authRepository != null) {
            DataClearingManager(context, settingsRepository, authRepository)
        } else {
            null
        }
    }

    // Plain remember keeps these flags across recompositions but not across configuration changes,
    // so the dialog does not reopen after a rotation.
    var showDialog by remember { mutableStateOf(false) }
    var isClearing by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.clear_data_suggestion_text),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
        // A click only logs and opens the dialog; no data is touched until the dialog's confirm
        // button is pressed.
        Button(
            onClick = {
                EventLog.clickedClearData()
                showDialog = true
            },
            // Disabled while the manager isn't available or data is being cleared.
            enabled = dataClearingManager != null && !isClearing,
        ) {
            Text(stringResource(R.string.settings_clear_data_button))
        }
    }

    if (showDialog) {
        // Back presses and taps outside the dialog are ignored while clearing runs, so the dialog
        // cannot disappear mid-operation.
        AlertDialog(
            onDismissRequest = {
                if (!isClearing) showDialog = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // If the manager is null at tap time, nothing happens and the dialog
                            // stays open.
                            dataClearingManager?.let {
                                // The flag is set before the clearing call so that recomposition
                                // disables every button and shows the spinner while the work runs.
                                isClearing = true
                                EventLog.confirmedClearData()
                                it.clearAllData()
                                // These resets run only after clearAllData returns, so the dialog
                                // closes once the work is finished rather than when it starts.
                                isClearing = false
                                showDialog = false
                            }
                        }
                    },
                    enabled = !isClearing,
                ) {
                    // While clearing, the label is drawn in onSurface at 0.38 alpha to look
                    // disabled; otherwise it uses the error colour.
                    Text(
                        stringResource(R.string.action_delete),
                        color = if (isClearing) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f) else MaterialTheme.colorScheme.error,
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        if (!isClearing) showDialog = false
                    },
                    enabled = !isClearing,
                ) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
            title = {
                Text(stringResource(R.string.settings_clear_data_dialog_title))
            },
            text = {
                if (isClearing) {
                    // While clearing, a small spinner is shown beside the same message, so the
                    // text does not change between the two states.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                        Text(stringResource(R.string.settings_clear_data_dialog_message))
                    }
                } else {
                    Text(stringResource(R.string.settings_clear_data_dialog_message))
                }
            },
        )
    }
}

/*
 * Shows a Material 3 alert dialog for one task and one kit id, with the task's title, an optional
 * picture, its description and a fixed three-step explanation. The confirm button tries to open
 * the task's url with an ACTION_VIEW intent, then reports the task key and kit id through
 * onTaskCompleted. Dismissing the dialog or pressing cancel only calls onDismiss. The dialog keeps
 * no state of its own, so the caller must stop composing it to close it.
 */
package com.belnonia.instrument.features.play.tasks

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R

/**
 * Offers a task-locked kit for the user's current task. Completing it opens the task's page and unlocks the kit
 * (on the user's word: nothing checks that the task was done).
 */
@Composable
fun UserTaskDialog(
    task: UserTask,
    kitId: String,
    onDismiss: () -> Unit,
    onTaskCompleted: (taskKey: String, kitId: String) -> Unit,
) {
    // The same context serves both the drawable lookup and startActivity.
    val context = LocalContext.current
    // The task names its picture; a name with no drawable shows none.
    val imageRes = task.image?.let { context.resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
    // A tap outside the dialog or the back gesture goes to onDismissRequest, which is the same
    // onDismiss as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(task.title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // imageRes is 0 when image is null or when no drawable has that name, so this
                // check keeps painterResource from ever getting the 0 id.
                if (imageRes != 0) {
                    // Fit scales the picture to lie wholly within the full width and 120dp of
                    // height, keeping its aspect ratio.
                    Image(
                        painter = painterResource(imageRes),
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxWidth().height(120.dp),
                    )
                }
                Text(task.description, style = MaterialTheme.typography.bodyMedium)
                // This is a ColumnScope extension, so it can only be called inside a Column such
                // as this one.
                howItWorksContent()
            }
        },
        confirmButton = {
            TextButton(onClick = {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that need not be
                    // an Activity. Uri.parse does no validation, so a bad url only fails when no
                    // app matches it.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(task.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: ActivityNotFoundException) {
                    // Only ActivityNotFoundException is caught. After logging, execution still
                    // goes on to onTaskCompleted.
                    Log.w("UserTaskDialog", "No app opens ${task.url}", e)
                }
                onTaskCompleted(task.key, kitId)
            }) { completeTaskRowContent() }
        },
        dismissButton = { TextButton(onClick = onDismiss) { cancelButtonContent() } },
    )
}

@Composable
private fun ColumnScope.howItWorksContent() {
    // The inner Column adds 12dp of padding and puts 4dp between its header and the three steps.
    Column(modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start) {
        // The header and the steps come from string resources in a fixed order, so they follow the
        // device locale.
        Text(
            text = stringResource(R.string.task_how_it_works),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall
        )
        Text(
            text = stringResource(R.string.task_step_complete),
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = stringResource(R.string.task_step_return),
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = stringResource(R.string.task_step_unlock),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun RowScope.cancelButtonContent() {
    // onSurfaceVariant gives the cancel label a muted colour next to the bold confirm label.
    Text(
        text = stringResource(R.string.action_cancel),
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

@Composable
private fun RowScope.completeTaskRowContent() {
    Text(
        text = stringResource(R.string.action_complete_task),
        fontWeight = FontWeight.Bold
    )
    Spacer(modifier = Modifier.width(4.dp))
    // contentDescription is null, so screen readers announce only the label text.
    Icon(
        imageVector = Icons.Default.ChevronRight,
        contentDescription = null
    )
}

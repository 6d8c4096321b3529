/*
 * The screen shown after a recording finishes. It resolves config, repositories, an ad manager and
 * a view model keyed by the project name, then shows a spinner, an error with a back button, or
 * the full content depending on the view model's UI state. RecordingDoneScreen owns the view model
 * and ad wiring and passes plain values and callbacks down to RecordingDoneContent, which keeps
 * only dialog and form state of its own. Publishing depends on the collected auth state: signed-in
 * users get a title and description form, others get a prompt that leads to the "perfil" route.
 * The small composables at the end wrap string resources and icons used as button, label and
 * dialog content.
 */
package com.belnonia.instrument.features.recordings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Publish
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.R
import com.belnonia.instrument.core.ads.AdManager
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.play.recordings.ExportState
import com.belnonia.instrument.features.play.recordings.PlaybackState
import com.belnonia.instrument.features.play.recordings.PublishState
import com.belnonia.instrument.features.play.recordings.RecordingRepositoryImpl
import com.belnonia.instrument.features.settings.LocalPremiumRepository
import kotlinx.coroutines.flow.flowOf

/**
 * Reads config, premium, auth and navigation from composition locals, builds the repository and
 * view model from them, and maps each UI state to a view. Only the Success branch wires the close
 * action through the interstitial.
 */
@Composable
public fun RecordingDoneScreen(
    projectName: String,
    onBack: () -> Unit = {},
) {
    val context = LocalContext.current
    val config = LocalInstrumentConfig.current
    // With no config, a message is shown and the function returns before any repository, view
    // model or ad manager is created, so none of the later code runs without config.
    if (config == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.configuration_not_available))
        }
        return
    }
    val premiumRepo = LocalPremiumRepository.current
    val authRepo = LocalAuthRepository.current
    val navController = LocalNavController.current

    // remember has no keys here, so the repository built on first composition is kept even if
    // config later changes.
    val recordingRepository = remember { RecordingRepositoryImpl(context, config) }
    // A new factory is built on every recomposition, but viewModel() uses a factory only when no
    // instance exists yet for the key in the current ViewModelStoreOwner, so the arguments of the
    // first factory win.
    val viewModelFactory = RecordingDoneViewModelFactory(
        projectName,
        recordingRepository,
        context,
        config,
        authRepo,
    )
    // Keying by projectName gives each project name its own view model instance in the store
    // instead of reusing one across projects.
    val viewModel: RecordingDoneViewModel = viewModel(
        key = projectName,
        factory = viewModelFactory,
    )

    // Without a premium repository the ad manager is null, and the safe calls below then skip the
    // interstitial load.
    val adManager = remember(config, premiumRepo) {
        premiumRepo?.let { AdManager.getInstance(context, config, it) }
    }

    // Keyed on the projectName parameter, not the editable viewModel.projectName, so renaming the
    // recording in the text field does not reload the interstitial.
    LaunchedEffect(projectName) {
        adManager?.loadInterstitial(context)
    }
    // The interstitial loaded above is shown as the user closes the screen; closing doesn't wait for it.
    val interstitial = remember(adManager) { RecordingDoneInterstitial(context, adManager) }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The Success branch passes viewModel.projectName, the editable name, while the view model
        // itself stays keyed by the original parameter.
        when (val state = viewModel.uiState) {
            is RecordingDoneUiState.Loading -> CircularProgressIndicator()
            is RecordingDoneUiState.Error -> {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.message, color = MaterialTheme.colorScheme.error)
                    // This back button calls onBack directly, so the interstitial shown by the
                    // content's close button is not involved on the error path.
                    Button(onClick = onBack) { backButton() }
                }
            }
            is RecordingDoneUiState.Success -> RecordingDoneContent(
                projectName = viewModel.projectName,
                onNameChange = viewModel::updateProjectName,
                playbackState = viewModel.playbackState,
                currentPosition = viewModel.currentPosition,
                totalDuration = viewModel.totalDuration,
                onPlayPause = viewModel::togglePlayPause,
                onSeek = viewModel::seekToProgress,
                onShare = viewModel::shareProject,
                onPublish = viewModel::publishRecording,
                onBack = {
                    interstitial.show()
                    onBack()
                },
                onProfile = { navController?.navigate("perfil") },
                exportState = viewModel.exportState,
                publishState = viewModel.publishState,
            )
        }
    }
}

/**
 * Holds only dialog visibility and publish form text locally; playback, export and publish
 * progress arrive as parameters, and every user action is reported through the callbacks.
 */
@Composable
private fun RecordingDoneContent(
    projectName: String,
    onNameChange: (String) -> Unit,
    playbackState: PlaybackState,
    currentPosition: Double,
    totalDuration: Double,
    onPlayPause: () -> Unit,
    onSeek: (Float) -> Unit,
    onShare: () -> Unit,
    onPublish: (String, String) -> Unit,
    onBack: () -> Unit,
    onProfile: () -> Unit,
    exportState: ExportState,
    publishState: PublishState,
) {
    var showPublishDialog by remember { mutableStateOf(false) }
    // Seeded once from projectName because remember has no key. For example, if the field is
    // renamed from "Take 1" to "Song" after first composition, the publish dialog still starts
    // with "Take 1".
    var publishProjectTitle by remember { mutableStateOf(projectName) }
    var projectDescription by remember { mutableStateOf("") }
    var showExportDialog by remember { mutableStateOf(false) }
    var showPublishSuccess by remember { mutableStateOf(false) }
    val authRepo = LocalAuthRepository.current
    // Remembered per auth repository; with no repository a single-null flow stands in, so the user
    // always counts as signed out.
    val authFlow = remember(authRepo) { authRepo?.authState ?: flowOf<User?>(null) }
    // Starts at null, so until the flow emits, the publish button treats the user as signed out.
    val authState by authFlow.collectAsState(null)
    val isLoggedIn = authState != null

    // Runs when publishState changes to a value unequal to the previous one. Once the success
    // dialog is dismissed it will not reappear until publishState becomes a different value again.
    LaunchedEffect(publishState) {
        if (publishState is PublishState.Success) {
            showPublishSuccess = true
        }
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
    ) {
        Box(Modifier.padding(24.dp)) {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Text(
                        stringResource(R.string.recording_completed),
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                    )
                }

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon and its description both follow PLAYING; every other playback state
                    // shows the play icon.
                    IconButton(onClick = onPlayPause) {
                        Icon(
                            if (playbackState == PlaybackState.PLAYING) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = stringResource(
                                if (playbackState == PlaybackState.PLAYING) R.string.action_stop else R.string.action_play,
                            ),
                            modifier = Modifier.size(36.dp),
                        )
                    }

                    Text(formatDuration(currentPosition), style = MaterialTheme.typography.bodyMedium)

                    // The Slider's default range is 0 to 1, so position becomes a fraction. For
                    // example, 30.0 of 120.0 seconds gives 0.25. The zero check avoids a NaN or
                    // infinite value before the duration is known. onSeek receives the same 0 to 1
                    // fraction.
                    val sliderValue = if (totalDuration > 0.0) (currentPosition / totalDuration).toFloat() else 0f
                    Slider(
                        value = sliderValue,
                        onValueChange = onSeek,
                        modifier = Modifier.weight(1f),
                    )

                    Text(formatDuration(totalDuration), style = MaterialTheme.typography.bodyMedium)

                    Icon(
                        Icons.Default.GraphicEq,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f),
                    )
                }

                // While exporting, the name field, share and publish are disabled; close stays
                // enabled.
                val isExporting = exportState is ExportState.Exporting
                Column(Modifier.fillMaxWidth()) {
                    Row(
                        Modifier.padding(bottom = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stringResource(R.string.recording_name_label),
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    val textFieldShape = RoundedCornerShape(12.dp)
                    OutlinedTextField(
                        value = projectName,
                        onValueChange = onNameChange,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isExporting,
                        trailingIcon = { editIcon() },
                        singleLine = true,
                        shape = textFieldShape,
                    )
                }

                if (isExporting) {
                    // The explicit cast is needed because the check sits in the separate
                    // isExporting value, so no smart cast applies; it holds because this block
                    // runs only when isExporting is true.
                    LinearProgressIndicator(
                        progress = { (exportState as ExportState.Exporting).progress },
                        modifier = Modifier.fillMaxWidth().height(4.dp),
                    )
                }

                // publishState is a function parameter, so the is-check smart casts it and
                // progress can be read without a cast.
                if (publishState is PublishState.Publishing) {
                    LinearProgressIndicator(
                        progress = { publishState.progress },
                        modifier = Modifier.fillMaxWidth().height(4.dp),
                    )
                }

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Share is blocked only by an export in progress, not by a publish in
                    // progress.
                    OutlinedButton(
                        onClick = onShare,
                        modifier = Modifier.weight(1f).height(56.dp),
                        enabled = !isExporting,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        shareFileButton()
                    }
                    Button(
                        // Signed-in users get the publish form; others are asked to sign in first.
                        onClick = {
                            if (isLoggedIn) {
                                showPublishDialog = true
                            } else {
                                showExportDialog = true
                            }
                        },
                        modifier = Modifier.weight(1f).height(56.dp),
                        enabled = !isExporting && publishState !is PublishState.Publishing,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        publishToCommunityButton()
                    }
                    // Close has no enabled condition, so it works during export and publish as
                    // well.
                    OutlinedButton(
                        onClick = onBack,
                        modifier = Modifier.weight(1f).height(56.dp),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        closeButton()
                    }
                }
            }
        }
    }

    // Confirm is disabled while the title is blank, including whitespace-only text. It hands title
    // and description to onPublish and closes at once; progress then shows through the
    // publishState bar and the success dialog.
    if (showPublishDialog) {
        AlertDialog(
            onDismissRequest = { showPublishDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onPublish(publishProjectTitle, projectDescription)
                        showPublishDialog = false
                    },
                    enabled = !publishProjectTitle.isBlank(),
                ) {
                    publishButton()
                }
            },
            dismissButton = {
                TextButton(onClick = { showPublishDialog = false }) {
                    cancelPublishButton()
                }
            },
            title = { publishRecordingTitle() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.publish_recording_message))
                    // Edits here change only the dialog's local title, not the recording name in
                    // the main field.
                    OutlinedTextField(
                        value = publishProjectTitle,
                        onValueChange = { publishProjectTitle = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { titleLabel() },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = projectDescription,
                        onValueChange = { projectDescription = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { descriptionLabel() },
                        maxLines = 3,
                    )
                }
            },
        )
    }

    // Shown to signed-out users who tap publish; its confirm button closes the dialog before
    // calling onProfile, which navigates to "perfil" when a nav controller exists.
    if (showExportDialog) {
        AlertDialog(
            onDismissRequest = { showExportDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showExportDialog = false
                        onProfile()
                    },
                ) {
                    goToProfileButton()
                }
            },
            dismissButton = {
                TextButton(onClick = { showExportDialog = false }) {
                    cancelButton()
                }
            },
            title = { loginRequiredText() },
            text = { loginRequiredToPublishText() },
        )
    }

    // Raised by the publishState effect above; its only button just closes it.
    if (showPublishSuccess) {
        AlertDialog(
            onDismissRequest = { showPublishSuccess = false },
            confirmButton = {
                TextButton(onClick = { showPublishSuccess = false }) {
                    gotItButton()
                }
            },
            icon = { checkCircleIcon() },
            title = { publishSuccessTitle() },
            text = { publishSuccessMessage() },
        )
    }
}

/**
 * Splits seconds into whole minutes and the remaining whole seconds, both truncated. For example,
 * 125.7 gives 2 and 5, formatted as "2:05". Minutes are not capped at 59, so 3725.0 gives "62:05".
 */
private fun formatDuration(seconds: Double): String {
    val mins = (seconds / 60.0).toInt()
    val secs = (seconds % 60.0).toInt()
    return "%d:%02d".format(mins, secs)
}

/**
 * The RowScope receiver lets this be called only inside row content lambdas such as Button bodies;
 * the receiver is otherwise unused.
 */
@Composable
fun RowScope.backButton() {
    Text(stringResource(R.string.action_back))
}

@Composable
fun loginRequiredText() {
    Text(stringResource(R.string.login_required))
}

/**
 * Passes a null content description, so accessibility services treat the icon as decoration.
 */
@Composable
fun checkCircleIcon() {
    Icon(Icons.Default.CheckCircle, null, tint = MaterialTheme.colorScheme.primary)
}

@Composable
fun publishRecordingTitle() {
    Text(stringResource(R.string.publish_recording_title))
}

@Composable
fun loginRequiredToPublishText() {
    Text(stringResource(R.string.login_required_to_publish))
}

/**
 * Icon, an 8 dp gap and centered text, the same layout used by shareFileButton and closeButton.
 */
@Composable
fun RowScope.publishToCommunityButton() {
    Icon(Icons.Default.Publish, null)
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.action_publish_to_community), textAlign = TextAlign.Center)
}

/**
 * Used as the name field's trailing icon; it has no click handler, so editing happens through the
 * field itself.
 */
@Composable
fun editIcon() {
    Icon(Icons.Default.Edit, null, Modifier.size(20.dp))
}

/**
 * Same text as cancelButton; the two are used in different dialogs.
 */
@Composable
fun RowScope.cancelPublishButton() {
    Text(stringResource(R.string.action_cancel))
}

@Composable
fun RowScope.shareFileButton() {
    Icon(Icons.Default.IosShare, null)
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.action_share_file), textAlign = TextAlign.Center)
}

@Composable
fun RowScope.cancelButton() {
    Text(stringResource(R.string.action_cancel))
}

@Composable
fun titleLabel() {
    Text(stringResource(R.string.title_label))
}

@Composable
fun descriptionLabel() {
    Text(stringResource(R.string.description_label))
}

/**
 * Confirm label of the publish dialog, disabled with its TextButton while the title is blank.
 */
@Composable
fun RowScope.publishButton() {
    Text(stringResource(R.string.action_publish))
}

@Composable
fun RowScope.gotItButton() {
    Text(stringResource(R.string.action_got_it))
}

@Composable
fun publishSuccessMessage() {
    Text(stringResource(R.string.publish_success_message))
}

@Composable
fun RowScope.goToProfileButton() {
    Text(stringResource(R.string.action_go_to_profile))
}

/**
 * Content for the close button, whose click shows the interstitial and then calls onBack.
 */
@Composable
fun RowScope.closeButton() {
    Icon(Icons.Default.Close, null)
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.action_close), textAlign = TextAlign.Center)
}

@Composable
fun publishSuccessTitle() {
    Text(stringResource(R.string.publish_success_title))
}

/*
 * Shows the user's recordings under a top app bar. It reads the context, nav controller, auth
 * repository and config from composition locals. When a config is present, it builds a
 * RecordingsListViewModel through its factory and hands it to RecordingsTabContent inside a
 * Scaffold. Opening a recording navigates to that recording's done route. The top bar and its
 * title are top-level composable lambdas that resolve their strings and theme colors each time
 * they compose.
 */
package com.belnonia.instrument.features.play.recordings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.belnonia.instrument.R

/**
 * The user's local recordings under a "My recordings" bar: the recordings list of the Audio tab (play, share,
 * publish, delete, search); opening one goes to its recording_done screen.
 */
@Composable
fun RecordingsListScreen() {
    // The context, config and auth repository are all passed to the view-model factory, so these
    // locals must be provided above this screen.
    val context = LocalContext.current
    val navController = LocalNavController.current
    val authRepository = LocalAuthRepository.current
    // With no config, the screen shows a centered message and returns before the view model is
    // created, because the factory needs the config.
    val config = LocalInstrumentConfig.current
        ?: return Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.configuration_not_available))
        }
    // viewModel uses the factory only when the current ViewModelStoreOwner has no model of this
    // type yet. Later recompositions get the same instance back, so the context and config passed
    // the first time are the ones the model keeps.
    val model: RecordingsListViewModel = viewModel(factory = RecordingsListViewModelFactory(context, config, authRepository))
    // The Scaffold's inner padding goes to the tab content, which keeps the list below the top
    // bar. The name that onOpen receives is ignored, and when navController is null a tap opens
    // nothing.
    Scaffold(topBar = topAppBarLambda) { padding ->
        RecordingsTabContent(
            model = model,
            onOpen = { projectId, _ -> navController?.navigate(InstrumentDestinations.recordingDoneRoute(projectId)) },
            modifier = Modifier.padding(padding),
        )
    }
}

/**
 * Held in a top-level val so every recomposition reuses one lambda instance. Colors are read
 * inside the body because MaterialTheme.colorScheme can only be read during composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
private val topAppBarLambda: @Composable () -> Unit = {
    TopAppBar(
        title = myRecordingsTitleLambda,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        ),
    )
}

/**
 * topAppBarLambda uses this title lambda, so the title string is resolved whenever the bar
 * composes.
 */
private val myRecordingsTitleLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.my_recordings),
    )
}

private val playIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PlayArrow,
        contentDescription = stringResource(id = R.string.action_play),
    )
}

private val shareIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = stringResource(id = R.string.action_share),
    )
}

/**
 * Error tint marks delete as destructive, matching deleteTextLambda.
 */
private val deleteIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(id = R.string.action_delete),
        tint = MaterialTheme.colorScheme.error,
    )
}

private val deleteRecordingTitleLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.delete_recording_title),
    )
}

/**
 * The RowScope receiver lets these labels fill slots typed as RowScope content, such as button
 * contents.
 */
private val deleteTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_delete),
        color = MaterialTheme.colorScheme.error,
    )
}

private val cancelTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_cancel),
    )
}

private val retryTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_retry),
    )
}

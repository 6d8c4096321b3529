/*
 * Renders the kit editor: it requires an instrument config and a signed-in user, then builds a
 * repository and view model for that user and config. It connects the view model's state flows to
 * a header, a pad canvas and a set of dialogs. Local remembered booleans decide which dialog is
 * open, while pads, selection, upload progress, errors and validation results come from the view
 * model. Saving runs completeEditing with the screen size in pixels. When the save-success flow
 * turns true, the screen flags the previous back stack entry to refresh and pops itself. The kit
 * info dialog opens either from the header or when the view model raises shouldShowKitInfoDialog,
 * and closing it calls dismissKitInfoDialogAndProceed only in the second case.
 */
package com.belnonia.instrument.features.create.edit

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.belnonia.instrument.R
import com.belnonia.instrument.core.auth.RequireAuth
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.ui.components.ClearDataSuggestion
import com.belnonia.instrument.features.create.FileUploadManager
import com.belnonia.instrument.features.create.KitEditorRepositoryImpl
import com.belnonia.instrument.shared.KitInfoDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * kitId is passed unchanged to EditKitViewModelFactory, so its null default is handled there.
 */
@Composable
internal fun EditKitScreen(kitId: String? = null) {
    val instrumentConfig = LocalInstrumentConfig.current
    // With no config in composition, only an error text is shown and the function returns early,
    // so no other local is read and no view model is created.
    if (instrumentConfig == null) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(stringResource(R.string.error_config_not_found))
        }
        return
    }

    val navController = LocalNavController.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // The editor is composed inside RequireAuth, and the userId it supplies scopes the repository
    // built below.
    RequireAuth { userId ->
        editKitContent(
            instrumentConfig = instrumentConfig,
            kitId = kitId,
            navController = navController,
            context = context,
            coroutineScope = coroutineScope,
            density = density,
            configuration = configuration,
            userId = userId
        )
    }
}

@Composable
private fun editKitContent(
    instrumentConfig: InstrumentConfig,
    kitId: String?,
    navController: NavController?,
    context: Context,
    coroutineScope: CoroutineScope,
    density: Density,
    configuration: Configuration,
    userId: String
) {
    // Keyed on userId and instrumentConfig, so the repository and its FileUploadManager are
    // rebuilt only when the user or config changes, not on every recomposition; context is not a
    // key.
    val instrumentRepository = remember(userId, instrumentConfig) {
        KitEditorRepositoryImpl(instrumentConfig, FileUploadManager(context, instrumentConfig), userId)
    }
    // A new factory is made on every recomposition, but viewModel() returns the instance already
    // held by the store owner, so the factory and kitId matter only when the view model is first
    // created.
    val factory = EditKitViewModelFactory(instrumentRepository, kitId)
    // If no ViewModelStoreOwner is provided, checkNotNull throws IllegalStateException with this
    // message.
    val viewModel: EditKitViewModel = viewModel(
        viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        },
        factory = factory
    )

    val uiState by viewModel.uiState.collectAsState()
    val pads by viewModel.pads.collectAsState()
    val selectedPadId by viewModel.selectedPadId.collectAsState()
    val saveSuccess by viewModel.saveSuccessEvent.collectAsState()
    val isSaving by viewModel.isSaving.collectAsState()
    val invalidPads by viewModel.invalidPads.collectAsState()
    val validationErrors by viewModel.validationErrors.collectAsState()
    // Dialog visibility lives in plain remember state rather than the view model, so it resets
    // when the composable leaves composition or the activity is recreated.
    val showImagePicker = remember { mutableStateOf(false) }
    val showSoundPicker = remember { mutableStateOf(false) }
    val showBackgroundPicker = remember { mutableStateOf(false) }
    val showResizePicker = remember { mutableStateOf(false) }
    val showInfoDialog = remember { mutableStateOf(false) }
    val kitInfo by viewModel.kitInfoState.collectAsState()
    val shouldShowKitInfoDialog by viewModel.shouldShowKitInfoDialog.collectAsState()
    val isUploadingImage by viewModel.isUploadingImage.collectAsState()
    val imageUploadError by viewModel.imageUploadError.collectAsState()
    val isUploadingSound by viewModel.isUploadingSound.collectAsState()
    val soundUploadError by viewModel.soundUploadError.collectAsState()
    val isUploadingBackground by viewModel.isUploadingBackground.collectAsState()
    val backgroundUploadError by viewModel.backgroundUploadError.collectAsState()
    val presets by viewModel.presets.collectAsState()
    val isLoadingPresets by viewModel.isLoadingPresets.collectAsState()

    // Reacts only when the flag becomes true; a later false does not close a dialog that is
    // already open.
    LaunchedEffect(shouldShowKitInfoDialog) {
        if (shouldShowKitInfoDialog) {
            showInfoDialog.value = true
        }
    }

    // The refresh flag is written to the previous entry before popping, because after popBackStack
    // previousBackStackEntry would point elsewhere; with a null navController both steps are
    // skipped.
    LaunchedEffect(saveSuccess) {
        if (saveSuccess) {
            navController?.previousBackStackEntry
                ?.savedStateHandle?.set("refreshAfterEdit", true)
            navController?.popBackStack()
        }
    }

    // Null when nothing is selected or the selected id is no longer in pads, for example after a
    // delete; this hides the pad-specific dialogs below even if their flags are still true.
    val selectedPad = selectedPadId?.let { id -> pads.find { it.id == id } }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top
    ) {
        // Arguments are positional, so their order must match EditKitHeader's parameter list.
        EditKitHeader(
            { viewModel.addPad() },
            { viewModel.deleteSelectedPad() },
            {
                coroutineScope.launch {
                    // Screen size in dp is converted with the current density and truncated, for
                    // example 411 dp at density 2.625 gives 1078.875, stored as 1078.
                    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }.toInt()
                    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }.toInt()
                    viewModel.completeEditing(context, screenWidthPx, screenHeightPx)
                }
            },
            selectedPadId != null,
            selectedPadId,
            { showSoundPicker.value = true },
            { showImagePicker.value = true },
            { showBackgroundPicker.value = true },
            {
                // The resize dialog only opens when a pad is selected.
                if (selectedPadId != null) {
                    showResizePicker.value = true
                }
            },
            { showInfoDialog.value = true },
            { viewModel.deselectPad() }
        )

        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // The state is bound to a local so the Error branch can smart-cast it and read
            // message.
            when (val state = uiState) {
                is EditKitUiState.Loading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }

                is EditKitUiState.Success -> {
                    EditKitContent(
                        pads = pads,
                        selectedPadId = selectedPadId,
                        errors = invalidPads,
                        backgroundUrl = viewModel.kitBackgroundUrl.collectAsState().value,
                        onPadSelected = { viewModel.selectPad(it) },
                        onPositionChanged = { id, x, y -> viewModel.updatePadPosition(id, x, y) },
                        onResize = { id, size -> viewModel.updatePadSize(id, size) },
                        onRotation = { id, rotation ->
                            viewModel.updatePadRotation(
                                id,
                                rotation
                            )
                        }
                    )
                }

                is EditKitUiState.Error -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("Erro: " + state.message)
                            ClearDataSuggestion()
                        }
                    }
                }
            }

            // The overlay is drawn after the content in the same Box, so it stacks on top of it
            // while a save is running.
            if (isSaving) {
                SavingOverlay()
            }
        }

        // Picking a file starts an upload and leaves the dialog open to show progress or an error,
        // while picking a preset closes it; dismissing clears the upload error so a later opening
        // does not show a stale message.
        if (showImagePicker.value && selectedPad != null) {
            ImagePickerDialog(
                pad = selectedPad,
                onDismiss = {
                    showImagePicker.value = false
                    viewModel.clearImageUploadError()
                },
                onImageSelected = { uri ->
                    viewModel.uploadImageAndUpdatePad(selectedPad.id, uri, context)
                },
                onPresetImageSelected = {
                    viewModel.setPresetImageForPad(selectedPad.id, it)
                    showImagePicker.value = false
                },
                isUploading = isUploadingImage,
                uploadError = imageUploadError,
                presets = presets,
                isLoadingPresets = isLoadingPresets
            )
        }

        // Shown whenever the view model holds validation errors; clearValidationErrors empties the
        // list and so hides the dialog.
        if (validationErrors.isNotEmpty()) {
            PadValidationDialog(
                validationErrors,
                onDismiss = { viewModel.clearValidationErrors() }
            )
        }

        // Follows the same pattern as the image picker, but the sound upload call takes no
        // context.
        if (showSoundPicker.value && selectedPad != null) {
            SoundPickerDialog(
                pad = selectedPad,
                onDismiss = {
                    showSoundPicker.value = false
                    viewModel.clearSoundUploadError()
                },
                onSoundSelected = { uri ->
                    viewModel.uploadSoundAndUpdatePad(selectedPad.id, uri)
                },
                onPresetAudioSelected = {
                    viewModel.setPresetSoundForPad(selectedPad.id, it)
                    showSoundPicker.value = false
                },
                isUploading = isUploadingSound,
                uploadError = soundUploadError,
                presets = presets,
                isLoadingPresets = isLoadingPresets
            )
        }

        // Edits the kit rather than a pad, so it does not depend on a selection.
        if (showBackgroundPicker.value) {
            BackgroundPickerDialog(
                currentBackgroundUrl = viewModel.kitBackgroundUrl.collectAsState().value,
                onDismiss = {
                    showBackgroundPicker.value = false
                    viewModel.clearBackgroundUploadError()
                },
                onBackgroundSelected = { uri ->
                    viewModel.uploadBackgroundAndUpdateKit(uri, context)
                },
                isUploading = isUploadingBackground,
                uploadError = backgroundUploadError
            )
        }

        // Dismissing first cancels the live resize preview, then hides the dialog; confirming
        // applies size and then rotation to the view model before closing.
        if (showResizePicker.value && selectedPad != null) {
            ResizePadDialog(
                pad = selectedPad,
                onDismiss = {
                    viewModel.cancelResizePreview()
                    showResizePicker.value = false
                },
                onConfirm = { size, rotation ->
                    viewModel.updatePadSize(selectedPad.id, size)
                    viewModel.updatePadRotation(selectedPad.id, rotation)
                    showResizePicker.value = false
                }
            )
        }

        if (showInfoDialog.value) {
            KitInfoDialog(
                kitInfo.first,
                kitInfo.second,
                false,
                false,
                {
                    showInfoDialog.value = false
                    // The proceed step runs only while the view model's flag is set, so an info
                    // dialog the user opened from the header just closes.
                    if (shouldShowKitInfoDialog) {
                        viewModel.dismissKitInfoDialogAndProceed()
                    }
                },
                { name, description ->
                    viewModel.updateKitInfo(name, description)
                    // After saving name and description, the dialog closes and the same flag check
                    // decides whether to proceed.
                    showInfoDialog.value = false
                    if (shouldShowKitInfoDialog) {
                        viewModel.dismissKitInfoDialogAndProceed()
                    }
                }
            )
        }
    }
}

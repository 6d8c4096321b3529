/*
 * Holds the editable state of one drum kit for the editor screen and turns user actions into new
 * snapshots on a set of StateFlows that the UI observes. Pads live as a list in _pads, and every
 * edit replaces that list with a mapped, filtered or appended copy. Loads and uploads run in
 * viewModelScope and report progress and errors through their own flag and message flows. The kit
 * id comes from the constructor or is created on demand by ensureKitCreated under a mutex, and
 * both saveKit and completeEditing depend on it. completeEditing drives the finish path: validate
 * the pads, pause once for the info dialog when the kit is new, create the kit, render and upload
 * a cover, then hand off to saveKit.
 */
package com.belnonia.instrument.features.create.edit

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.utils.AudioDurationExceededException
import com.belnonia.instrument.core.utils.AudioFormatUnsupportedException
import com.belnonia.instrument.core.utils.AudioProcessingException
import com.belnonia.instrument.core.utils.ImageOptimizer
import com.belnonia.instrument.features.create.EditableKit
import com.belnonia.instrument.features.create.EditablePad
import com.belnonia.instrument.features.create.KitEditorRepository
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A null initialKitId means a new kit: init marks the state Success at once, and no kit exists in
 * the repository until ensureKitCreated runs. A non-null id starts an async load that fills the
 * name, description, background and pads. Presets are fetched in parallel in both cases.
 */
class EditKitViewModel(
    private val repository: KitEditorRepository,
    initialKitId: String?
) : ViewModel() {

    private val TAG = "EditKitViewModel"

    /**
     * Stays Loading until the first load finishes. Failed saves and failed completeEditing calls
     * also move it to Error, so an Error here does not always mean the kit failed to load.
     */
    private val _uiState = MutableStateFlow<EditKitUiState>(EditKitUiState.Loading)
    val uiState: StateFlow<EditKitUiState> = _uiState.asStateFlow()

    /**
     * Every change replaces the whole list instead of mutating it, so collectors see a new value
     * on each edit. Pad ids are random UUIDs for new pads, while pad names are not unique.
     */
    private val _pads = MutableStateFlow<List<EditablePad>>(emptyList())
    val pads: StateFlow<List<EditablePad>> = _pads.asStateFlow()

    /**
     * Holds at most one pad id. selectPad toggles it and deleteSelectedPad reads it, so deletion
     * acts only on the pad selected here.
     */
    private val _selectedPadId = MutableStateFlow<String?>(null)
    val selectedPadId: StateFlow<String?> = _selectedPadId.asStateFlow()

    /**
     * Set to true when the save launched by saveKit gets through its repository call, as a signal
     * for the screen.
     */
    private val _saveSuccessEvent = MutableStateFlow(false)
    val saveSuccessEvent: StateFlow<Boolean> = _saveSuccessEvent.asStateFlow()

    /**
     * Shared by completeEditing and the coroutine that saveKit launches. completeEditing raises it
     * before validation, and the launched save lowers it in its finally block.
     */
    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    /**
     * Keyed by pad id, so each pad carries at most one error. saveKit and completeEditing fill it,
     * and clearValidationErrorIfValid narrows it pad by pad as images and sounds arrive.
     */
    private val _invalidPads = MutableStateFlow<Map<String, PadValidationError>>(emptyMap())
    val invalidPads: StateFlow<Map<String, PadValidationError>> = _invalidPads.asStateFlow()

    /**
     * Written only by loadKit and by a finished background upload. saveKit and the cover generator
     * read it when the kit is saved.
     */
    private val _kitBackgroundUrl = MutableStateFlow<String?>(null)
    val kitBackgroundUrl: StateFlow<String?> = _kitBackgroundUrl.asStateFlow()
    
    // Kit metadata
    private var kitName: String = "Novo Kit"
    private var kitDescription: String = ""
    /**
     * Only ensureKitCreated writes this, under kitIdMutex, while many other places read it without
     * the lock. Once it is non-null, nothing in this class sets it back to null.
     */
    private var kitId: String? = initialKitId
    /**
     * Serializes ensureKitCreated so that its null check and its create call happen as one step.
     */
    private val kitIdMutex = Mutex()
    
    /**
     * Mirrors kitName and kitDescription for the UI. Every write to those two fields also writes
     * this pair, which keeps them in step.
     */
    private val _kitInfoState = MutableStateFlow(Pair(kitName, kitDescription))
    val kitInfoState: StateFlow<Pair<String, String>> = _kitInfoState.asStateFlow()
    
    // Validation errors
    private val _validationErrors = MutableStateFlow<List<PadValidationError>>(emptyList())
    /**
     * The list form of the validation result, written only by completeEditing and emptied by
     * clearValidationErrors. saveKit and the per-pad clearing update only _invalidPads, so the two
     * can differ.
     */
    val validationErrors: StateFlow<List<PadValidationError>> = _validationErrors.asStateFlow()
    
    // Resize preview state
    private val _previewPadSize = MutableStateFlow<Pair<String, Pair<Float, Float>>?>(null)
    /**
     * A pair of pad id and sizes. Only the first size, the width percent, is read back, by
     * applyResizePreview; the second is always 0f in this class.
     */
    val previewPadSize: StateFlow<Pair<String, Pair<Float, Float>>?> = _previewPadSize.asStateFlow()

    // Image upload state
    private val _isUploadingImage = MutableStateFlow(false)
    /**
     * True while the coroutine of uploadImageAndUpdatePad runs; one flag covers image uploads for
     * every pad.
     */
    val isUploadingImage: StateFlow<Boolean> = _isUploadingImage.asStateFlow()

    private val _imageUploadError = MutableStateFlow<String?>(null)
    val imageUploadError: StateFlow<String?> = _imageUploadError.asStateFlow()

    // Sound upload state
    private val _isUploadingSound = MutableStateFlow(false)
    val isUploadingSound: StateFlow<Boolean> = _isUploadingSound.asStateFlow()

    private val _soundUploadError = MutableStateFlow<String?>(null)
    val soundUploadError: StateFlow<String?> = _soundUploadError.asStateFlow()

    // Background upload state
    private val _isUploadingBackground = MutableStateFlow(false)
    val isUploadingBackground: StateFlow<Boolean> = _isUploadingBackground.asStateFlow()

    private val _backgroundUploadError = MutableStateFlow<String?>(null)
    val backgroundUploadError: StateFlow<String?> = _backgroundUploadError.asStateFlow()

    // Presets state
    private val _presets = MutableStateFlow<List<KitPresets>>(emptyList())
    val presets: StateFlow<List<KitPresets>> = _presets.asStateFlow()

    private val _isLoadingPresets = MutableStateFlow(false)
    /**
     * Raised for the duration of the preset fetch started in init. The finally block lowers it on
     * success and on failure alike.
     */
    val isLoadingPresets: StateFlow<Boolean> = _isLoadingPresets.asStateFlow()

    // Dialog state
    private val _shouldShowKitInfoDialog = MutableStateFlow(false)
    val shouldShowKitInfoDialog: StateFlow<Boolean> = _shouldShowKitInfoDialog.asStateFlow()

    /**
     * Lets completeEditing pause for the info dialog only on the first finish attempt of a kit
     * without an id. After that, completeEditing proceeds even if kitId is still null.
     */
    private var hasShownInfoDialogAutomatically = false
    /**
     * Set only when completeEditing pauses for the dialog, and consumed once by
     * dismissKitInfoDialogAndProceed.
     */
    private var pendingSaveData: Triple<Context, Int, Int>? = null // context, width, height

    init {
        if (kitId != null) {
            // The !! is needed because kitId is a mutable property, and Kotlin cannot smart-cast
            // it after the null check.
            loadKit(kitId!!)
        } else {
            _uiState.value = EditKitUiState.Success
        }
        // Runs whether or not a kit is loaded, and its failures never change _uiState.
        loadPresets()
    }

    /**
     * The parameter shadows the kitId property, so this reads the id passed in while the property
     * keeps the constructor value. A null result from the repository is treated as "not found",
     * separately from a thrown failure. Both end in Error and leave the pads unchanged.
     */
    private fun loadKit(kitId: String) {
        viewModelScope.launch {
            _uiState.value = EditKitUiState.Loading
            try {
                val kit = repository.loadKit(kitId)
                if (kit != null) {
                    kitName = kit.name
                    kitDescription = kit.description
                    // Written after the two fields so that the pair shown to the UI matches what
                    // later saves will send.
                    _kitInfoState.value = Pair(kitName, kitDescription)
                    _kitBackgroundUrl.value = kit.backgroundUrl
                    _pads.value = kit.pads
                    _uiState.value = EditKitUiState.Success
                } else {
                    _uiState.value = EditKitUiState.Error("Kit não encontrado")
                }
            } catch (e: Exception) {
                // A null e.message appears as the text null in this message. The id passed in goes
                // into the crash report so that the failing kit can be identified.
                val errorMsg = "Erro ao carregar kit: ${e.message}"
                Log.e(TAG, errorMsg, e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "load_kit",
                    "kit_id" to kitId,
                    "error_type" to e.javaClass.simpleName
                ))
                _uiState.value = EditKitUiState.Error(errorMsg)
            }
        }
    }

    private fun loadPresets() {
        viewModelScope.launch {
            _isLoadingPresets.value = true
            Log.d(TAG, "📦 Loading presets...")
            try {
                val presetList = repository.fetchPresets()
                _presets.value = presetList
                Log.d(TAG, "✅ Loaded ${presetList.size} kit presets")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error loading presets: ${e.message}", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "load_presets",
                    "error_type" to e.javaClass.simpleName
                ))
                // Não bloqueia a UI, apenas fica sem os presets
                _presets.value = emptyList()
            } finally {
                _isLoadingPresets.value = false
            }
        }
    }


    /**
     * Called only from a successful background upload; a null URL would clear the background.
     */
    private fun updateKitBackground(backgroundUrl: String?) {
        Log.d(TAG, "========================================")
        Log.d(TAG, "🖼️ updateKitBackground called")
        Log.d(TAG, "  backgroundUrl: $backgroundUrl")

        _kitBackgroundUrl.value = backgroundUrl

        Log.d(TAG, "  ✅ Kit background updated")
        Log.d(TAG, "========================================")
    }

    /**
     * Replaces only the pad whose id matches. An unknown id leaves every pad as it was, and
     * clearValidationErrorIfValid then returns early because find gives null.
     */
    private fun updatePadImage(padId: String, imageUrl: String?) {
        Log.d(TAG, "========================================")
        Log.d(TAG, "🖼️ updatePadImage called")
        Log.d(TAG, "  padId: $padId")
        Log.d(TAG, "  imageUrl: $imageUrl")
        Log.d(TAG, "  Current pads count: ${_pads.value.size}")

        _pads.value = _pads.value.map { pad ->
            if (pad.id == padId) {
                Log.d(TAG, "  ✅ Found pad to update: ${pad.id}")
                Log.d(TAG, "  Old imageUrl: ${pad.imageUrl}")
                Log.d(TAG, "  New imageUrl: $imageUrl")
                pad.copy(imageUrl = imageUrl)
            } else {
                pad
            }
        }

        // Verify the update
        val updatedPad = _pads.value.find { it.id == padId }
        Log.d(TAG, "  ✅ Verification - Pad imageUrl after update: ${updatedPad?.imageUrl}")

        // Clear validation errors for this pad if it now has both image and sound
        clearValidationErrorIfValid(padId)
        Log.d(TAG, "========================================")
    }

    /**
     * Same flow as updatePadImage, but for soundUrl. A null soundUrl clears the sound, and if the
     * pad already had an error, that error reports the sound as missing again.
     */
    private fun updatePadSound(padId: String, soundUrl: String?) {
        Log.d(TAG, "========================================")
        Log.d(TAG, "🔊 updatePadSound called")
        Log.d(TAG, "  padId: $padId")
        Log.d(TAG, "  soundUrl: $soundUrl")
        Log.d(TAG, "  Current pads count: ${_pads.value.size}")

        _pads.value = _pads.value.map { pad ->
            if (pad.id == padId) {
                Log.d(TAG, "  ✅ Found pad to update: ${pad.id}")
                Log.d(TAG, "  Old soundUrl: ${pad.soundUrl}")
                Log.d(TAG, "  New soundUrl: $soundUrl")
                pad.copy(soundUrl = soundUrl)
            } else {
                pad
            }
        }

        // Verify the update
        val updatedPad = _pads.value.find { it.id == padId }
        Log.d(TAG, "  ✅ Verification - Pad soundUrl after update: ${updatedPad?.soundUrl}")

        // Clear validation errors for this pad if it now has both image and sound
        clearValidationErrorIfValid(padId)
        Log.d(TAG, "========================================")
    }

    /**
     * Clears validation error for a specific pad if it now has both image and sound.
     * This provides immediate feedback when a user fixes the validation issue.
     */
    private fun clearValidationErrorIfValid(padId: String) {
        // Does nothing for a pad with no current error, so a pad that was never flagged is not
        // added here. Example: a pad is flagged for a missing image and sound, then gets an image;
        // its error is rewritten to "missing sound" only, and when the sound follows, the entry is
        // removed. _validationErrors is left untouched.
        val pad = _pads.value.find { it.id == padId } ?: return
        val currentErrors = _invalidPads.value

        // Only process if this pad has an existing validation error
        if (currentErrors.containsKey(padId)) {
            // isNullOrBlank treats an empty or whitespace-only URL as missing. validatePads uses
            // the same test, so both paths agree on what counts as valid.
            val missingImage = pad.imageUrl.isNullOrBlank()
            val missingSound = pad.soundUrl.isNullOrBlank()

            if (!missingImage && !missingSound) {
                // Pad is now valid - remove the error completely
                _invalidPads.value = currentErrors.filterKeys { it != padId }
                Log.d(TAG, "✅ Erro de validação removido completamente do pad: ${pad.name}")
            } else {
                // Pad still invalid, but update error message with current missing items
                val error = PadValidationError(
                    pad.id,
                    pad.name,
                    missingImage,
                    missingSound
                )
                // Adding a pair whose key already exists replaces that pad's entry, so each pad
                // keeps exactly one error.
                _invalidPads.value = currentErrors + (padId to error)
                Log.d(TAG, "🔄 Erro de validação atualizado do pad: ${pad.name} - ${error.getErrorMessage()}")
            }
        }
    }

    /**
     * Returns one error for each pad that lacks an image, a sound or both, in pad order. An empty
     * result means every pad is complete; a kit with no pads also passes.
     */
    private fun validatePads(): List<PadValidationError> {
        return _pads.value.mapNotNull { pad ->
            val missingImage = pad.imageUrl.isNullOrBlank()
            val missingSound = pad.soundUrl.isNullOrBlank()

            if (missingImage || missingSound) {
                PadValidationError(
                    pad.id,
                    pad.name,
                    missingImage,
                    missingSound
                )
            } else null
        }
    }

    // =========================================================================
    // Kit Info Dialog
    // =========================================================================
    
    /**
     * Updates kit name and description.
     */
    fun updateKitInfo(name: String, description: String) {
        // Only local state changes here. The repository sees the new name and description on the
        // next save, or at kit creation if ensureKitCreated has not run yet.
        kitName = name
        kitDescription = description
        _kitInfoState.value = Pair(name, description)
        Log.d(TAG, "Kit info atualizado: name=$name, description=$description")
    }
    
    /**
     * Clears background upload error.
     */
    fun clearBackgroundUploadError() {
        _backgroundUploadError.value = null
    }

    /**
     * Clears image upload error.
     */
    fun clearImageUploadError() {
        _imageUploadError.value = null
    }

    /**
     * Clears sound upload error.
     */
    fun clearSoundUploadError() {
        _soundUploadError.value = null
    }

    /**
     * Clears validation errors.
     */
    fun clearValidationErrors() {
        // Empties only the list form; the per-pad map in _invalidPads keeps its entries.
        _validationErrors.value = emptyList()
    }
    
    // =========================================================================
    // Pad Management
    // =========================================================================
    
    /**
     * Adds a new pad to the kit.
     */
    fun addPad() {
        // New pads start centred at 50% and 50% with a 20% width and no rotation. The name counts
        // the existing pads, so after deleting one of three pads, the next pad is named Pad 3
        // again; ids stay unique.
        val newPad = EditablePad(
            id = UUID.randomUUID().toString(),
            name = "Pad ${_pads.value.size + 1}",
            imageUrl = null,
            soundUrl = null,
            xPercent = 50f,
            yPercent = 50f,
            widthPercent = 20f,
            rotation = 0f
        )
        // Appends, so the new pad is last in the list and last in the saved order.
        _pads.value = _pads.value + newPad
        Log.d(TAG, "Pad adicionado: ${newPad.id}")
    }
    
    /**
     * Selects a pad.
     */
    fun selectPad(padId: String) {
        // Toggle: selecting the selected pad again clears the selection.
        _selectedPadId.value = if (_selectedPadId.value == padId) null else padId
        Log.d(TAG, "Pad selecionado: $padId")
    }
    
    /**
     * Deselects current pad.
     */
    fun deselectPad() {
        _selectedPadId.value = null
        Log.d(TAG, "Pad desselecionado")
    }
    
    /**
     * Deletes the selected pad.
     */
    fun deleteSelectedPad() {
        // With nothing selected, this returns without touching the pads.
        val selectedId = _selectedPadId.value ?: return
        _pads.value = _pads.value.filter { it.id != selectedId }
        _selectedPadId.value = null
        Log.d(TAG, "Pad excluído: $selectedId")
    }
    
    /**
     * Updates pad position.
     */
    fun updatePadPosition(padId: String, xPercent: Float, yPercent: Float) {
        // Values are stored as given; nothing here clamps them to a 0 to 100 range.
        _pads.value = _pads.value.map { pad ->
            if (pad.id == padId) {
                pad.copy(xPercent = xPercent, yPercent = yPercent)
            } else pad
        }
    }
    
    /**
     * Updates pad size.
     */
    fun updatePadSize(padId: String, widthPercent: Float) {
        _pads.value = _pads.value.map { pad ->
            if (pad.id == padId) {
                pad.copy(widthPercent = widthPercent)
            } else pad
        }
    }
    
    /**
     * Updates pad rotation.
     */
    fun updatePadRotation(padId: String, rotation: Float) {
        _pads.value = _pads.value.map { pad ->
            if (pad.id == padId) {
                pad.copy(rotation = rotation)
            } else pad
        }
    }
    
    // =========================================================================
    // Resize Preview
    // =========================================================================

    /**
     * Updates the resize preview for a pad (doesn't commit changes).
     */
    fun updateResizePreview(padId: String, widthPercent: Float) {
        // Only moves the preview; _pads keeps the old width until applyResizePreview runs.
        _previewPadSize.value = Pair(padId, Pair(widthPercent, 0f))
    }
    
    /**
     * Applies the resize preview permanently.
     */
    fun applyResizePreview() {
        // The preview carries its own pad id, so the width goes to the pad that started the
        // preview even if the selection changed. With no preview, this does nothing.
        _previewPadSize.value?.let { (padId, sizes) ->
            updatePadSize(padId, sizes.first)
            _previewPadSize.value = null
        }
    }
    
    /**
     * Cancels the resize preview.
     */
    fun cancelResizePreview() {
        // Drops the preview without writing it, so the pad keeps the width it had before resizing
        // started.
        _previewPadSize.value = null
    }
    
    /**
     * Starts preview for resizing a pad.
     */
    fun startResizePreview(padId: String) {
        // Seeds the preview with the pad's current width so the UI starts from the real size. An
        // unknown pad id leaves any earlier preview in place.
        val pad = _pads.value.find { it.id == padId } ?: return
        _previewPadSize.value = Pair(padId, Pair(pad.widthPercent, 0f))
    }
    
    // =========================================================================
    // Kit ID Management for Photo Capture
    // =========================================================================
    
    /**
     * Ensures a kit is created in the database for photo uploads.
     * This should be called before uploading a cover photo; saveKit calls it too. The lock keeps
     * two calls at once from creating two kits.
     */
    suspend fun ensureKitCreated(): Unit = kitIdMutex.withLock {
        // Checked inside the lock: a second caller waiting on the mutex sees the id set by the
        // first caller and returns without creating another kit.
        if (kitId != null) return@withLock // Already created
        
        // Uses the current name and description, so a kit created before the info dialog is filled
        // gets the default name. If createKit throws, kitId stays null, withLock releases the
        // lock, and the exception reaches the caller.
        val newKitId = repository.createKit(name = kitName, description = kitDescription)
        kitId = newKitId
        Log.d(TAG, "Kit criado para captura de capa: $newKitId")
    }
    
    /**
     * Gets the current kit ID.
     */
    fun getCurrentKitId(): String? = kitId
    
    // =========================================================================
    // Save & Complete
    // =========================================================================
    
    /**
     * Saves the kit to the repository.
     * @param coverUrl Optional cover URL. If provided, it's used directly.
     */
    fun saveKit(coverUrl: String? = null): Boolean {
        // Validate pads first
        val punchedErrors = validatePads()
        // Validation happens before any coroutine starts. A false return therefore means nothing
        // was sent; only _invalidPads was replaced with the new errors.
        if (punchedErrors.isNotEmpty()) {
            Log.w(TAG, "⚠️ Kit tem ${punchedErrors.size} pads inválidos")
            punchedErrors.forEach { error ->
                Log.w(TAG, "  - ${error.padName}: ${error.getErrorMessage()}")
            }
            _invalidPads.value = punchedErrors.associateBy { it.padId }
            return false
        } else {
            _invalidPads.value = emptyMap()
        }

        // From here the call returns true at once, and the save itself runs later. So true means
        // validation passed and a save was started, not that the save succeeded. Success shows up
        // in _saveSuccessEvent and failure as an Error in _uiState.
        viewModelScope.launch {
            _isSaving.value = true
            try {
                Log.d(TAG, "========================================")
                Log.d(TAG, "💾 SAVING KIT - ViewModel")
                Log.d(TAG, "  Kit ID (before): $kitId")
                Log.d(TAG, "  Kit Name: $kitName")
                Log.d(TAG, "  Kit Description: $kitDescription")
                Log.d(TAG, "  Kit Background URL: ${_kitBackgroundUrl.value}")
                Log.d(TAG, "  Cover URL (provided): $coverUrl")
                Log.d(TAG, "  Number of pads: ${_pads.value.size}")

                _pads.value.forEachIndexed { index, pad ->
                    Log.d(TAG, "  Pad $index:")
                    Log.d(TAG, "    id: ${pad.id}")
                    Log.d(TAG, "    name: ${pad.name}")
                    Log.d(TAG, "    imageUrl: ${pad.imageUrl}")
                    Log.d(TAG, "    soundUrl: ${pad.soundUrl}")
                }

                // Get or create kit ID
                // If no kit exists yet, ensureKitCreated creates one and stores the id. Later saves
                // then update that kit instead of creating another.
                ensureKitCreated()
                // ensureKitCreated either leaves kitId non-null or throws into the catch below, so
                // the !! does not fail at this point.
                val targetKitId = kitId!!

                Log.d(TAG, "  Kit ID (after): $targetKitId")

                // The pads and background are read at this moment, after the suspending create
                // call, so edits made while the kit was being created are included.
                val editableKit = EditableKit(
                    id = targetKitId,
                    name = kitName,
                    description = kitDescription,
                    coverUrl = coverUrl,
                    backgroundUrl = _kitBackgroundUrl.value,
                    pads = _pads.value
                )

                Log.d(TAG, "  EditableKit created:")
                Log.d(TAG, "    id: ${editableKit.id}")
                Log.d(TAG, "    name: ${editableKit.name}")
                Log.d(TAG, "    coverUrl: ${editableKit.coverUrl}")
                Log.d(TAG, "    backgroundUrl: ${editableKit.backgroundUrl}")
                Log.d(TAG, "    pads.size: ${editableKit.pads.size}")

                editableKit.pads.forEachIndexed { index, pad ->
                    Log.d(TAG, "    EditableKit.Pad $index:")
                    Log.d(TAG, "      id: ${pad.id}")
                    Log.d(TAG, "      name: ${pad.name}")
                    Log.d(TAG, "      imageUrl: ${pad.imageUrl}")
                    Log.d(TAG, "      soundUrl: ${pad.soundUrl}")
                }

                Log.d(TAG, "  📞 Calling repository.saveKit()...")
                repository.saveKit(editableKit)
                Log.d(TAG, "  ✅ repository.saveKit() returned successfully")
                Log.d(TAG, "========================================")
                // Reached only after repository.saveKit returns without throwing.
                _saveSuccessEvent.value = true
            } catch (e: Exception) {
                val errorMsg = "Erro ao salvar kit: ${e.message}"
                Log.e(TAG, "❌ ERROR in saveKit - ViewModel", e)
                Log.e(TAG, "  Error type: ${e.javaClass.simpleName}")
                Log.e(TAG, "  Error message: ${e.message}")
                Log.e(TAG, "  Stack trace:", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "save_kit",
                    "kit_id" to (kitId ?: "null"),
                    "kit_name" to kitName,
                    "pads_count" to _pads.value.size.toString(),
                    "error_type" to e.javaClass.simpleName
                ))
                // A save failure puts the whole screen state into Error, the same state that load
                // failures use.
                _uiState.value = EditKitUiState.Error(errorMsg)
            } finally {
                _isSaving.value = false
            }
        }
        return true
    }

    /**
     * Completes editing and uploads the kit.
     * 
     * 1. Validate pads
     * 2. Generate cover bitmap on-device
     * 3. Upload cover image
     * 4. Save kit with cover URL
     */
    suspend fun completeEditing(
        context: Context,
        screenWidthPx: Int,
        screenHeightPx: Int
    ) {
        // Raised before validation so the UI shows progress at once; every early return below
        // lowers it again.
        _isSaving.value = true
        try {
            Log.d(TAG, "========================================")
            Log.d(TAG, "🏁 Iniciando completeEditing")
            
            // 1. Validate all pads
            val invalidPads = validatePads()
            // Unlike saveKit, this path fills both _validationErrors and _invalidPads.
            if (invalidPads.isNotEmpty()) {
                Log.w(TAG, "⚠️ Validação falhou: ${invalidPads.size} pads inválidos")
                _validationErrors.value = invalidPads
                _invalidPads.value = invalidPads.associateBy { it.padId }
                _isSaving.value = false
                return
            }

            // 2. Check if this is a new kit and we haven't shown the info dialog automatically yet
            if (kitId == null && !hasShownInfoDialogAutomatically) {
                Log.d(TAG, "📝 Primeira vez salvando - mostrando dialog de informações")
                // Marked before returning so that the next call, from
                // dismissKitInfoDialogAndProceed, passes this check and continues.
                hasShownInfoDialogAutomatically = true
                // The Context and screen size are kept so that the retried call can render the
                // cover at the same size.
                pendingSaveData = Triple(context, screenWidthPx, screenHeightPx)
                _shouldShowKitInfoDialog.value = true
                _isSaving.value = false
                return // Stop here - wait for user to fill info
            }
            
            Log.d(TAG, "✅ Validação OK - todos os pads têm imagem e som")
            
            // 3. Ensure kit is created
            if (kitId == null) {
                 Log.d(TAG, "Criando novo kit...")
                 ensureKitCreated()
            }
            
            // Copied into a local val so the compiler can treat it as non-null after the check;
            // the mutable property could not be smart-cast.
            val currentKitId = kitId
            if (currentKitId == null) {
                Log.e(TAG, "❌ Falha ao criar/obter kitId")
                _uiState.value = EditKitUiState.Error("Falha ao criar kit")
                _isSaving.value = false
                return
            }
            
            Log.d(TAG, "✅ Kit ID: $currentKitId")
            
            // 4. Generate Cover Bitmap
            Log.d(TAG, "Gerando capa do kit...")
            // Renders the cover from the current pads and background at the given pixel size, for
            // example 1080 by 2400 for a full-screen capture. The result is uploaded under the kit
            // id.
            val coverBitmap = KitCoverGenerator.generate(
                context = context,
                pads = _pads.value,
                backgroundUrl = _kitBackgroundUrl.value,
                width = screenWidthPx,
                height = screenHeightPx
            )
            Log.d(TAG, "✅ Capa gerada: ${coverBitmap.width}x${coverBitmap.height}")
            
            // 5. Upload Cover Bitmap
            Log.d(TAG, "Fazendo upload da capa...")
            // If the upload throws, the catch below records it and nothing is saved. The kit
            // created by ensureKitCreated stays in place, with its id kept in kitId.
            val coverUrl = uploadKitCover(coverBitmap, currentKitId)
            Log.d(TAG, "✅ Capa enviada: $coverUrl")
            
            // 6. Save Kit with Cover URL
            Log.d(TAG, "Salvando kit...")
            // saveKit validates again against the pads as they are now. If a pad lost its image or
            // sound during cover rendering or upload, it returns false after the cover was already
            // uploaded. On true, the launched save owns _isSaving and lowers it in its finally
            // block.
            val saved = saveKit(coverUrl = coverUrl)
            
            if (saved) {
                Log.d(TAG, "✅ Kit salvo com sucesso!")
                Log.d(TAG, "========================================")
            } else {
                Log.e(TAG, "❌ Falha ao salvar kit")
                Log.d(TAG, "========================================")
                _isSaving.value = false
            }
            
        } catch (e: Exception) {
            val error = "Erro ao completar edição: ${e.message}"
            Log.e(TAG, error, e)
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "complete_edit",
                "kit_id" to (kitId ?: "null"),
                "kit_name" to kitName,
                "error_type" to e.javaClass.simpleName
            ))
            _uiState.value = EditKitUiState.Error(error)
            // On success this method leaves _isSaving to the save launched by saveKit. Otherwise
            // it resets it itself.
            _isSaving.value = false
        }
    }

    /**
     * Uploads the generated cover bitmap.
     */
    @Throws(java.io.IOException::class)
    suspend fun uploadKitCover(bitmap: Bitmap, kitId: String): String {
        // Passes straight through to the repository. @Throws only declares IOException for Java
        // callers and catches nothing here.
        return repository.uploadKitCover(bitmap, kitId)
    }

    /**
     * Dismisses the kit info dialog and proceeds with saving.
     */
    fun dismissKitInfoDialogAndProceed() {
        // Hides the dialog first; when no save is pending, that is all this call does.
        _shouldShowKitInfoDialog.value = false

        // Retry the save operation with the pending data
        val pending = pendingSaveData
        if (pending != null) {
            val (context, width, height) = pending
            // Cleared before launching, so a second call finds nothing pending and cannot start a
            // second completeEditing.
            pendingSaveData = null

            // completeEditing suspends, so it runs in viewModelScope. By now
            // hasShownInfoDialogAutomatically is true, so the dialog step is skipped.
            viewModelScope.launch {
                completeEditing(
                    context = context,
                    screenWidthPx = width,
                    screenHeightPx = height
                )
            }
        }
    }

    /**
     * Uploads an image from the given URI and updates the pad.
     */
    fun uploadImageAndUpdatePad(padId: String, imageUri: Uri, context: Context) {
        viewModelScope.launch {
            // Clearing the old error here means the UI shows only the result of the latest
            // attempt.
            _isUploadingImage.value = true
            _imageUploadError.value = null

            try {
                Log.d(TAG, "🖼️ Uploading image for pad $padId")
                Log.d(TAG, "  URI: $imageUri")

                // Obter dimensões da imagem para calcular proporção
                val dimensions = ImageOptimizer.getImageDimensions(context, imageUri)
                val originalWidth = dimensions.first
                val originalHeight = dimensions.second

                // Height over width as floats: an 800 by 1200 image gives 1.5, and with the 100
                // base width a height of 150. Float division does not throw, so a zero width
                // yields Infinity or NaN instead of an exception.
                val proportion = originalHeight.toFloat() / originalWidth.toFloat()
                
                // Calcular altura em dp baseado na proporção (assumindo 100dp de largura como referência)
                val baseWidth = 100f
                val calculatedHeight = (proportion * baseWidth)

                Log.d(TAG, "  📐 Imagem: ${originalWidth}x${originalHeight}")
                Log.d(TAG, "  📐 Proporção: $proportion")
                Log.d(TAG, "  📐 Novas dimensões do pad: 100.0dp x ${calculatedHeight}dp")
                
                // Otimizar imagem antes do upload
                val optimizedUri = ImageOptimizer.optimizePadImage(context, imageUri)
                Log.d(TAG, "  📐 Imagem otimizada: $optimizedUri")

                // The optimized copy, not the picked URI, is what gets uploaded. A failure in
                // reading dimensions, optimizing or uploading lands in the same catch and leaves
                // the pad unchanged.
                val imageUrl = repository.uploadImage(optimizedUri)

                Log.d(TAG, "  ✅ Upload successful! URL: $imageUrl")

                // Update pad with new image URL
                updatePadImage(padId, imageUrl)

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error uploading image", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "upload_pad_image",
                    "pad_id" to padId,
                    "kit_id" to (kitId ?: "null"),
                    "error_type" to e.javaClass.simpleName
                ))
                _imageUploadError.value = "Erro ao fazer upload: ${e.message}"
            } finally {
                _isUploadingImage.value = false
            }
        }
    }

    /**
     * Uploads a sound from the given URI and updates the pad.
     */
    fun uploadSoundAndUpdatePad(padId: String, soundUri: Uri) {
        // Each failure kind gets its own user message and a fixed error_reason tag in the crash
        // report.
        viewModelScope.launch {
            _isUploadingSound.value = true
            _soundUploadError.value = null

            try {
                Log.d(TAG, "🔊 Uploading sound for pad $padId")
                Log.d(TAG, "  URI: $soundUri")

                // Catch clauses are tried in order, so the three audio-specific handlers must stay
                // above the general Exception handler to get their own messages.
                val soundUrl = repository.uploadSound(soundUri)

                Log.d(TAG, "  ✅ Upload successful! URL: $soundUrl")

                // Update pad with new sound URL
                updatePadSound(padId, soundUrl)

            } catch (e: AudioDurationExceededException) {
                Log.e(TAG, "❌ Audio too long", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "upload_pad_sound",
                    "pad_id" to padId,
                    "kit_id" to (kitId ?: "null"),
                    "error_reason" to "audio_duration_exceeded"
                ))
                _soundUploadError.value = "Áudio muito longo (máximo 30 segundos)"
            } catch (e: AudioFormatUnsupportedException) {
                Log.e(TAG, "❌ Unsupported audio format", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "upload_pad_sound",
                    "pad_id" to padId,
                    "kit_id" to (kitId ?: "null"),
                    "error_reason" to "unsupported_format"
                ))
                _soundUploadError.value = "Formato de áudio não suportado"
            } catch (e: AudioProcessingException) {
                Log.e(TAG, "❌ Error processing audio", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "upload_pad_sound",
                    "pad_id" to padId,
                    "kit_id" to (kitId ?: "null"),
                    "error_reason" to "audio_processing_error"
                ))
                _soundUploadError.value = "Erro ao processar áudio"
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error uploading sound", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "upload_pad_sound",
                    "pad_id" to padId,
                    "kit_id" to (kitId ?: "null"),
                    "error_type" to e.javaClass.simpleName
                ))
                _soundUploadError.value = "Erro ao fazer upload: ${e.message}"
            } finally {
                _isUploadingSound.value = false
            }
        }
    }

    /**
     * Sets a preset image for the specified pad.
     * @param padId The ID of the pad to update
     * @param imageUrl The URL of the preset image
     */
    fun setPresetImageForPad(padId: String, imageUrl: String) {
        Log.d(TAG, "🖼️ Setting preset image for pad $padId: $imageUrl")
        // Preset picks reuse the same update path as uploads, so they also refresh any validation
        // error on the pad.
        updatePadImage(padId, imageUrl)
    }

    /**
     * Sets a preset sound for the specified pad.
     * @param padId The ID of the pad to update
     * @param soundUrl The URL of the preset sound
     */
    fun setPresetSoundForPad(padId: String, soundUrl: String) {
        Log.d(TAG, "🔊 Setting preset sound for pad $padId: $soundUrl")
        // Same as the image preset path: the sound is set directly with no upload, and the pad's
        // validation error is refreshed.
        updatePadSound(padId, soundUrl)
    }

    /**
     * Uploads a background image from the given URI and updates the kit background.
     */
    fun uploadBackgroundAndUpdateKit(backgroundUri: Uri, context: Context) {
        // Unlike pad images, the background is optimized with its own settings and no dimensions
        // are read. The new URL takes effect only after the upload succeeds, so a failure keeps
        // the previous background.
        viewModelScope.launch {
            _isUploadingBackground.value = true
            _backgroundUploadError.value = null

            try {
                Log.d(TAG, "🖼️ Uploading background image")
                Log.d(TAG, "  URI: $backgroundUri")

                // Otimizar imagem antes do upload
                val optimizedUri = ImageOptimizer.optimizeBackgroundImage(context, backgroundUri)
                Log.d(TAG, "  📐 Imagem otimizada: $optimizedUri")

                // Uses the same upload call as pad images; only the optimization step differs.
                val backgroundUrl = repository.uploadImage(optimizedUri)

                Log.d(TAG, "  ✅ Upload successful! URL: $backgroundUrl")

                // Update kit background
                updateKitBackground(backgroundUrl)

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error uploading background", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "upload_kit_background",
                    "kit_id" to (kitId ?: "null"),
                    "error_type" to e.javaClass.simpleName
                ))
                _backgroundUploadError.value = "Erro ao fazer upload: ${e.message}"
            } finally {
                // Runs after success and failure alike, so the progress flag is lowered whenever
                // this coroutine ends.
                _isUploadingBackground.value = false
            }
        }
    }
}

/*
 * Renders a kit screen on which pads can be played, plus a header for recording and background
 * media. PlayKitScreen gets a view model keyed by kit type and id and switches on its UI state:
 * loading progress, an error, or the kit content. In the content state it passes pads, recording
 * state and media state to PlayKitContent, and every user action goes back to the view model
 * through small forwarding helpers. PadsContainer turns each pad's percentage position and width
 * into pixels of the whole screen. PadImage then finds each pad image in local storage,
 * downloading it if needed, and plays a press animation. A disposable effect pauses audio and
 * cleans up the view model when the screen leaves composition or the kit id changes.
 */
package com.belnonia.instrument.features.play

import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.belnonia.instrument.R
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.ui.components.ClearDataSuggestion
import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.features.create.PadDownloadManager
import com.belnonia.instrument.features.play.instrument.InstrumentHeader
import com.belnonia.instrument.features.play.recordings.RecordingState
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Renderizador de Kit - Tela de Execução
 *
 * Funcionalidades:
 * - Carrega o kit (pads, posições, áudios)
 * - Permite tocar os pads
 *
 * Supports both DEFAULT and USER kit types
 */

@Composable
fun PlayKitScreen(kitId: String, type: KitType) {
    // Runs on every recomposition of the screen, not only when it is first shown.
    Log.d("PlayKitScreen", "Rendering PlayKitScreen for kitId: $kitId, type: $type")
    val context = LocalContext.current
    // With no instrument config in the composition, only a centred message is drawn and the
    // function returns early, before any view model is created.
    val config = LocalInstrumentConfig.current
        ?: return Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.configuration_not_available))
        }

    // Putting the type in the key gives, for example, "DEFAULT-5" and "USER-5" separate view model
    // instances; the factory runs only when no instance exists yet for that key.
    val key = "$type-$kitId"
    val vm: PlayKitViewModel = viewModel(
        key = key,
        factory = PlayKitViewModelFactory(context, kitId, type, config)
    )

    val snackbarHostState = remember { SnackbarHostState() }
    rememberCoroutineScope()
    val navController = LocalNavController.current

    // Set callback para navegar para RecordingDoneScreen
    vm.onRecordingComplete = { recordedKitId ->
        navigateToRecordingDone(navController, recordedKitId)
    }

    // Both callbacks are reassigned on each composition, so the view model always holds lambdas
    // that capture the current NavController.
    vm.onMusicAccessError = { missingKitId ->
        acknowledgeKitId(missingKitId)
    }

    // Cleanup quando sair da tela
    DisposableEffect(kitId) {
        // The effect is keyed on kitId, so a change of kit disposes the old effect and cleans up
        // the view model it captured, just as leaving the screen does.
        createDisposeEffect(vm, this)
    }

    when (val state = vm.uiState) {
        is PlayKitUiState.Loading -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    modifier = Modifier.padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    CircularProgressIndicator()
                    Text(
                        stringResource(R.string.loading_kit),
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // Progress is read as a fraction: 0.42 fills the bar to 42% and shows "42%",
                    // and toInt truncates, so 0.999 shows "99%"; at zero only the spinner and
                    // label are drawn.
                    if (state.progress > 0) {
                        LinearProgressIndicator(
                            progress = { loadingProgress(state) },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Text(
                            "${(state.progress * 100).toInt()}%",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }

        is PlayKitUiState.Error -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The view model's message is put into the localized error template, with a
                    // suggestion to clear data shown below it.
                    Text(stringResource(R.string.error_prefix, state.message))
                    ClearDataSuggestion()
                }
            }
        }

        is PlayKitUiState.Success -> {
            Box {
                // Recording counts as active only when the state equals RECORDING, so every other
                // recording state shows the header as idle.
                PlayKitContent(
                    state.kitName,
                    state.backgroundUrl,
                    state.pads,
                    onPadTriggered = { padIndex -> triggerPad(vm, padIndex) },
                    isRecording = vm.recordingState == RecordingState.RECORDING,
                    recordingTime = vm.recordingTime,
                    onToggleRecording = { toggleRecording(vm) },
                    mediaPlayerState = vm.mediaPlayerState,
                    onToggleMedia = { toggleMediaPlayback(vm) },
                    onSeek = { position -> seekMedia(vm, position) },
                    onSelectLoop = { loop -> selectLoop(vm, loop) },
                    onSelectMusic = { music -> selectMusic(vm, music) }
                )

                // Declared after the content inside the same Box, so snackbars are drawn over the
                // pads at the bottom centre.
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    }
}

/**
 * Conteúdo do renderer do kit - pads posicionados dinamicamente
 */
@Composable
private fun PlayKitContent(
    kitName: String,
    backgroundUrl: String?,
    pads: List<KitPadDisplay>,
    onPadTriggered: (Int) -> Unit,
    isRecording: Boolean,
    recordingTime: Double,
    onToggleRecording: () -> Unit,
    mediaPlayerState: MediaPlayerState,
    onToggleMedia: () -> Unit,
    onSeek: (Float) -> Unit,
    onSelectLoop: (Loop) -> Unit = {},
    onSelectMusic: (Music) -> Unit = {}
) {
    // The header sits above the pad area, and the pad area fills the height that is left.
    Column {
        InstrumentHeader(
            isRecording,
            recordingTime,
            onToggleRecording,
            mediaPlayerState = mediaPlayerState,
            onPlayPress = onToggleMedia,
            onMediaProgressChange = onSeek,
            onLoopSelected = { loop -> onSelectLoop(loop) },
            onMusicSelected = { music -> onSelectMusic(music) }
        )
        PadsContainer(backgroundUrl, pads, onPadTriggered)
    }
}

@Composable
fun PadsContainer(
    backgroundUrl: String?,
    pads: List<KitPadDisplay>,
    onPadTriggered: (Int) -> Unit
) {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Uses the full screen size from the configuration, not this container's own bounds; for
    // example 400dp at density 2.5 becomes 1000px.
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }

    // The background is drawn first, so every pad is layered over it.
    Box(Modifier.fillMaxSize()) {
        // Background
        backgroundUrl?.takeIf { it.isNotBlank() }?.let { bgUrl ->
            Image(
                // A local copy is an absolute path; anything else is a URL.
                painter = rememberAsyncImagePainter(if (bgUrl.startsWith("/")) File(bgUrl) else bgUrl),
                contentDescription = stringResource(R.string.kit_background),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // Renderiza cada pad na sua posição
        pads.forEachIndexed { index, pad ->
            val xPx = (pad.xPercent / 100f) * screenWidthPx
            // For example yPercent 30 on a 2000px screen gives 600px; no height is computed here,
            // because PadImage takes it from the image's aspect ratio.
            val yPx = (pad.yPercent / 100f) * screenHeightPx
            // For example xPercent 25 and widthPercent 20 on a 1000px-wide screen give x = 250px
            // and width = 200px.
            val widthPx = (pad.widthPercent / 100f) * screenWidthPx

            // The index passed here is the pad's position in the list, not pad.id, so the view
            // model's triggerPad must use the same list order.
            PadImage(
                pad = pad,
                padIndex = index,
                x = xPx,
                y = yPx,
                width = widthPx,
                onPadTriggered = onPadTriggered
            )
        }
    }
}

/**
 * Renderiza um pad individual numa posição específica da tela
 * Busca primeiro localmente, se não tem, baixa da internet
 */
@Composable
private fun PadImage(
    pad: KitPadDisplay,
    padIndex: Int,
    x: Float,
    y: Float,
    width: Float,
    onPadTriggered: (Int) -> Unit
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Remembered once for each PadImage, one manager per storage kind, so recompositions reuse the
    // same instances.
    val userDownloadManager = remember { PadDownloadManager(context, KitType.USER) }
    val defaultDownloadManager = remember { PadDownloadManager(context, KitType.DEFAULT) }
    val coroutineScope = rememberCoroutineScope()

    val widthDp = with(density) { width.toDp() }
    // Resets to null whenever the pad id or URL changes, so a local path found for one pad is
    // never shown for another.
    var imageSource by remember(pad.id, pad.imageUrl) { mutableStateOf<String?>(null) }
    // Usa o path local se tem, senão a URL remota
    val imagePainter = rememberAsyncImagePainter(imageSource ?: pad.imageUrl)
    // Stays Unspecified until the painter has loaded an image.
    val intrinsicSize = imagePainter.intrinsicSize
    // Height follows the image's aspect ratio: a width of 200px with a 400x600 image gives 300px;
    // while the size is unknown or zero, the pad is square.
    val heightDp = if (intrinsicSize != Size.Unspecified && intrinsicSize.width > 0 && intrinsicSize.height > 0) {
        with(density) { (width * (intrinsicSize.height / intrinsicSize.width)).toDp() }
    } else {
        widthDp
    }

    // Has the same keys as imageSource, so the lookup reruns exactly when that state has been
    // reset.
    LaunchedEffect(pad.id, pad.imageUrl) {
        // Se não tem imagem remota, não tenta baixar
        if (pad.imageUrl == null) return@LaunchedEffect

        // Tenta achar no storage de Usuário ou Default
        var file = userDownloadManager.getPadImageFile(pad.id)
        // Ends up as the user store if the file is there and otherwise the default store, which
        // then also receives any download.
        var manager = userDownloadManager
        
        // Covers both a path the manager does not know and a known path that is not on disk.
        if (file == null || !file.exists()) {
            file = defaultDownloadManager.getPadImageFile(pad.id)
            manager = defaultDownloadManager
        }

        if (file != null && file.exists()) {
            Log.d("PlayKit", "Imagem do pad ${pad.name} carregada localmente")
            // Setting this state recomposes the pad with a painter that reads the local file.
            imageSource = file.absolutePath
        } else {
            // Se não achou local, baixa
            Log.d("PlayKit", "Baixando imagem do pad ${pad.name}...")
            val downloaded = manager.downloadPadImage(pad.id, pad.imageUrl)
            if (downloaded) {
                // The path is read again from the same manager after the download; if it comes
                // back null, imageSource stays null and the remote URL is still used.
                imageSource = manager.getPadImageFile(pad.id)?.absolutePath
                Log.d("PlayKit", "Imagem do pad ${pad.name} baixada com sucesso")
            } else {
                // imageSource stays null, so the painter keeps loading the remote URL directly.
                Log.e("PlayKit", "Falha ao baixar imagem do pad ${pad.name}")
            }
        }
    }

    // Animação de escala quando pad é tocado (0.95x → 1.0x) 🎚️
    val scale = remember { Animatable(1f) }

    // The offset and size set the layout; graphicsLayer then scales and rotates around the centre
    // without changing layout, so the touch area keeps its unrotated bounds.
    Box(
        modifier = Modifier
            .offset { padOffset(x, y, this) }
            .size(widthDp, heightDp)
            .graphicsLayer { applyPadScale(scale, pad, this) }
            .pointerInput(padIndex) {
                // Intercepta todos os eventos de press para aplicar animação + playback
                awaitEachGesture {
                    // Reads every pointer event inside the gesture and watches them without
                    // consuming them.
                    while (true) {
                        val event = awaitPointerEvent()
                        // The pad fires on touch-down, so playback starts at contact; moves and
                        // releases are ignored.
                        if (event.type == PointerEventType.Press) {
                            onPadTriggered(padIndex)

                            // Animação: compressão + recuperação 🎚️
                            coroutineScope.launch {
                                // A stiff, underdamped spring gives a fast, slightly bouncy dip to
                                // 95%; a press during a running animation makes the new animateTo
                                // cancel the old coroutine, and scaling resumes from the current
                                // value.
                                scale.animateTo(0.95f, spring(dampingRatio = 0.5f, stiffness = 10000f))
                                scale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 10000f))
                            }
                        }
                    }
                }
            }
    ) {
        // Uses the same source as the painter; the note icon is shown only when there is neither a
        // local path nor a remote URL.
        val imageSri = imageSource ?: pad.imageUrl
        if (imageSri != null) {
            Image(
                painter = imagePainter,
                contentDescription = pad.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        } else {
            Icon(
                imageVector = Icons.Default.MusicNote,
                contentDescription = pad.name,
                modifier = Modifier.fillMaxSize(),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}

private fun acknowledgeKitId(kitId: String) {
    // No-op
}

/**
 * When no NavController is provided in the composition, no navigation happens.
 */
private fun navigateToRecordingDone(navController: NavController?, kitId: String) {
    navController?.navigate(InstrumentDestinations.recordingDoneRoute(kitId))
}

/**
 * dispose pauses audio first and then runs the view model's exit cleanup.
 */
private fun createDisposeEffect(vm: PlayKitViewModel, scope: DisposableEffectScope): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            Log.d("PlayKitScreen", "onDispose called - cleaning up")
            vm.pauseAudio()
            vm.cleanupOnExit()
        }
    }
}

/**
 * The x and y values are already in pixels and are rounded to the nearest whole pixel.
 */
private fun padOffset(x: Float, y: Float, density: Density): IntOffset {
    return IntOffset(x.roundToInt(), y.roundToInt())
}

/**
 * Reading scale.value inside the graphics-layer block lets animation frames update only the layer,
 * without recomposing the pad; rotationZ is in degrees.
 */
private fun applyPadScale(
    scale: Animatable<Float, *>,
    pad: KitPadDisplay,
    scope: GraphicsLayerScope
) {
    scope.scaleX = scale.value
    scope.scaleY = scale.value
    scope.rotationZ = pad.rotation
}

/**
 * Returns the fraction unchanged, as the indicator's progress lambda.
 */
private fun loadingProgress(state: PlayKitUiState.Loading): Float {
    return state.progress
}

/**
 * These helpers forward each UI event unchanged to the matching view model method.
 */
private fun triggerPad(vm: PlayKitViewModel, index: Int) {
    vm.triggerPad(index)
}

private fun toggleRecording(vm: PlayKitViewModel) {
    vm.toggleRecording()
}

private fun toggleMediaPlayback(vm: PlayKitViewModel) {
    vm.toggleMediaPlayback()
}

private fun seekMedia(vm: PlayKitViewModel, position: Float) {
    vm.seekMedia(position)
}

private fun selectLoop(vm: PlayKitViewModel, loop: Loop) {
    vm.selectLoop(loop)
}

private fun selectMusic(vm: PlayKitViewModel, music: Music) {
    vm.selectMusic(music)
}

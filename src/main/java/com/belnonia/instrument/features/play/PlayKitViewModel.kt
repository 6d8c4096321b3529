package com.belnonia.instrument.features.play

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.audio.InstrumentPlayerManager
import com.belnonia.instrument.core.audio.MediaPlayerManager
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.state.SelectedLoopManager
import com.belnonia.instrument.core.state.SelectedMusicManager
import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.features.play.recordings.RecordingEngine
import com.belnonia.instrument.features.play.recordings.RecordingRepository
import com.belnonia.instrument.features.play.recordings.RecordingState
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File

/**
 * ViewModel que orquestra o carregamento do kit, a reprodução e a gravação.
 * O setup de áudio é delegado ao KitAudioSetupManager.
 */
class PlayKitViewModel(
    private val context: Context,
    private val kitId: String,
    private val kitType: KitType,
    private val config: InstrumentConfig,
    private val recordingRepository: RecordingRepository,
    private val kitRepository: PlayKitRepository = PlayKitRepository(context),
    private val audioSetupManager: KitAudioSetupManager = KitAudioSetupManager(context, kitType)
) : ViewModel() {

    private val mediaPlayerManager = MediaPlayerManager(context)

    private val recordingEngine = RecordingEngine()

    private val deviceMusicRepository = DeviceMusicRepository(context)

    private val loopRepository = LoopRepository(context, config)

    /**
     * Starts as Loading with its default progress. onProgress in loadKit replaces it with
     * Loading(progress) as samples load.
     */
    var uiState by mutableStateOf<PlayKitUiState>(PlayKitUiState.Loading())
        private set

    /** Diretório do kit (definido após o setup de áudio) */
    private var kitDirectory: File? = null

    /** Lista de pads do kit carregado */
    private var loadedPads: List<KitPadDisplay> = emptyList()

    /** Indices of the pads whose sound the engine loaded, in load order: a pad's sample is its place here. */
    private var padsWithSound: List<Int> = emptyList()

    /**
     * Callback disparado quando uma música não está acessível.
     * Recebe o nome da música que falhou.
     */
    var onMusicAccessError: ((String) -> Unit)? = null

    /**
     * Callback disparado quando a gravação é concluída e o projeto foi salvo.
     * Recebe o ID do projeto salvo.
     */
    var onRecordingComplete: ((String) -> Unit)? = null

    /**
     * Flag para indicar que a navegação está indo para RecordingDone.
     * Usado para evitar limpar o InstrumentPlayerManager durante transição.
     */
    private var navigatingToRecordingDone = false

    // Estado do MediaPlayer
    var mediaPlayerState by mutableStateOf(MediaPlayerState())
        private set

    // Estado de gravação
    var recordingState by mutableStateOf(RecordingState.IDLE)
        private set
    var recordingTime by mutableStateOf(0.0)
        private set

    init {
        // The observer and the error handler are registered before loadKit, so state changes and
        // access errors from the first playLoop or playMusic calls are already handled.
        observeMediaPlayerState()
        setupMusicErrorHandling()
        loadKit()
    }

    /**
     * Carrega o kit completo.
     * Delega o setup de áudio ao KitAudioSetupManager.
     */
    private fun loadKit() {
        viewModelScope.launch {
            try {
                Log.d("PlayKitVM", "Carregando kit $kitId (tipo: $kitType)...")

                // 1. Buscar dados do repositório
                val kitData = kitRepository.getKit(kitId)
                // A missing kit ends loading with Error, so no loop or music is loaded.
                if (kitData == null) {
                    uiState = PlayKitUiState.Error("Kit não encontrado")
                    return@launch
                }

                // 2. Armazenar pads para uso na UI
                loadedPads = kitData.pads

                // 3. Preparar metadados do kit
                val metadata = KitMetadata(
                    name = kitData.name,
                    coverUrl = kitData.coverUrl,
                    backgroundUrl = kitData.backgroundUrl,
                    priority = kitData.priority
                )

                // 4. Carregar amostras através do KitAudioSetupManager
                val audioResult = audioSetupManager.setupAudio(
                    kitId = kitId,
                    pads = kitData.pads,
                    metadata = metadata,
                    onProgressUpdate = { progress ->
                        uiState = PlayKitUiState.Loading(progress)
                    }
                )

                // 5. Armazenar diretório do kit para reprodução de loops
                kitDirectory = audioResult.kitDirectory
                padsWithSound = kitData.pads.indices.filter { File(audioResult.kitDirectory, "pad_${it + 1}.wav").exists() }

                // 6. Sucesso - expor dados do kit
                uiState = PlayKitUiState.Success(
                    kitId = kitData.id,
                    kitName = kitData.name,
                    kitType = kitType,
                    backgroundUrl = kitData.effectiveBackgroundUrl,
                    pads = kitData.pads
                )

                // Loga baixa completa do kit
                EventLog.downloadedKit(kitData.id)
                // Success is set before the loop and music loaders start, so their waits pass at
                // once.
                Log.d("PlayKitVM", "✅ Kit carregado com sucesso: ${kitData.name}")

                // 7. Carregar loop inicial (selecionado ou persistido)
                // 8. Carregar música inicial (selecionada ou padrão)
                // One player holds one medium: a music just chosen wins over a loop, and a loop
                // (chosen or persisted) over the current or default music.
                val selectedMusic = SelectedMusicManager.getSelectedMusic()
                if (selectedMusic != null || !loadSelectedLoop()) loadSelectedMusic(selectedMusic)
            } catch (e: Exception) {
                Log.e("PlayKitVM", "Erro ao carregar kit: ${e.message}", e)
                // Any exception while loading, including from setupAudio, shows an Error state
                // with the message and is reported with kitId and kitType.
                uiState = PlayKitUiState.Error("Erro ao carregar kit: ${e.message}")
                CrashlyticsHelper.recordException(
                    e,
                    mapOf("kitId" to kitId, "kitType" to kitType.name)
                )
            }
        }
    }

    /**
     * Carrega o loop selecionado (se houver)
     * ou o último loop persistido; returns whether there is one to load.
     */
    private fun loadSelectedLoop(): Boolean {
        // 1. Verificar se há loop selecionado no SelectedLoopManager
        val selectedLoop = SelectedLoopManager.getSelectedLoop()
        val persistedLoop = loopRepository.currentLoop
        viewModelScope.launch {
            if (selectedLoop != null) {
                Log.d("PlayKitVM", "Loop do SelectedLoopManager: ${selectedLoop.name}")

                // 2. Limpar seleção do manager e persistir no LoopRepository
                SelectedLoopManager.clearSelectedLoop()
                loopRepository.setCurrentLoop(selectedLoop)

                // 3. Aguardar UI ficar Success antes de iniciar playback
                while (uiState !is PlayKitUiState.Success) {
                    delay(100)
                }

                // 4. Carregar e tocar o loop
                playLoop(selectedLoop, autoPlay = false)
                // Returns early so the persisted loop does not replace the one just selected.
                return@launch
            }

            // 5. Carregar último loop persistido
            persistedLoop?.let { loop ->
                Log.d("PlayKitVM", "Loop persistido carregado: ${loop.name}")

                // 6. Aguardar UI ficar Success antes de iniciar playback
                while (uiState !is PlayKitUiState.Success) {
                    delay(100)
                }

                // 7. Carregar e tocar o loop
                playLoop(loop, autoPlay = false)
            } ?: run {
                Log.d("PlayKitVM", "Nenhum loop persistido")
            }
        }
        return selectedLoop != null || persistedLoop != null
    }

    /**
     * Carrega a música selecionada (se houver)
     * ou a música padrão do dispositivo
     */
    private fun loadSelectedMusic(selectedMusic: Music?) {
        viewModelScope.launch {
            // 1. Música selecionada no SelectedMusicManager (lida por loadKit)
            var musicToUse: Music

            if (selectedMusic != null) {
                Log.d("PlayKitVM", "Música do SelectedMusicManager: ${selectedMusic.name}")
                // Like loops, a selected music is consumed once and becomes the persisted current
                // music.
                SelectedMusicManager.clear()
                deviceMusicRepository.setCurrentMusic(selectedMusic)
                musicToUse = selectedMusic
            } else {
                // 2. Se não, carregar a música padrão do dispositivo
                val defaultMusic = deviceMusicRepository.getCurrentMusic()
                if (defaultMusic == null) {
                    Log.e("PlayKitVM", "Falha crítica: não foi possível copiar música padrão")
                    return@launch
                }
                musicToUse = defaultMusic
                Log.d("PlayKitVM", "Música carregada: ${musicToUse.name}")
            }

            // 3. Verificar se a música é acessível
            if (!deviceMusicRepository.isUriAccessible(musicToUse.uri)) {
                Log.w(
                    "PlayKitVM",
                    "Música do SelectedMusicManager não acessível: ${musicToUse.name}, usando padrão"
                )
                // Notificar o usuário sobre o problema de acesso
                onMusicAccessError?.invoke(musicToUse.name)
                // Fallback: usar música padrão
                val defaultMusic = deviceMusicRepository.getCurrentMusic()
                if (defaultMusic == null) {
                    Log.e("PlayKitVM", "Falha crítica ao carregar música padrão")
                    return@launch
                }
                musicToUse = defaultMusic
            }

            // 4. Aguardar UI ficar Success antes de iniciar playback
            while (uiState !is PlayKitUiState.Success) {
                delay(100)
            }

            // 5. Carregar e tocar a música (sem auto-play)
            playMusic(musicToUse, autoPlay = false)
        }
    }

    /**
     * Observa o estado do MediaPlayer
     */
    private fun observeMediaPlayerState() {
        viewModelScope.launch {
            mediaPlayerManager.playerState.collect { state ->
                mediaPlayerState = state
            }
        }
    }

    private fun playLoop(loop: Loop, autoPlay: Boolean = true) {
        viewModelScope.launch {
            try {
                mediaPlayerManager.playLoop(loop, kitDirectory ?: File(""), autoPlay)
                Log.d("PlayKitVM", "Tocando loop: ${loop.name}")
            } catch (e: Exception) {
                Log.e("PlayKitVM", "Erro ao tocar loop", e)
            }
        }
    }

    private fun playMusic(music: Music, autoPlay: Boolean = true) {
        viewModelScope.launch {
            try {
                mediaPlayerManager.playMusic(music, autoPlay)
                Log.d("PlayKitVM", "Tocando música: ${music.name}")
            } catch (e: Exception) {
                Log.e("PlayKitVM", "Erro ao tocar música", e)
            }
        }
    }

    /**
     * Configura handler para detectar música inacessível durante playback ou seleção.
     * Remove automaticamente a música da lista de músicas recentes.
     */
    private fun setupMusicErrorHandling() {
        // An inaccessible music is removed from the recent list before the user is notified.
        mediaPlayerManager.onMusicAccessError = { music ->
            Log.w("PlayKitVM", "Música inacessível detectada: ${music.name} - removendo da lista")
            deviceMusicRepository.removeRecentMusic(music.uri)
            // Notificar o usuário via callback
            onMusicAccessError?.invoke(music.name)
        }
    }

    private fun startRecording() {
        Log.d("PlayKitVM", "Iniciando gravação...")
        EventLog.startedRecording(kitId)

        // Obter posição atual do player
        val startPosition = mediaPlayerManager.getCurrentPositionRealTime() / 1000.0
        // The start position is the player position divided by 1000.0. For example, 2500 becomes
        // 2.5.
        recordingEngine.startRecording(kitId, kitType.name, startPosition)

        recordingState = RecordingState.RECORDING
        recordingTime = 0.0

        // Atualizar tempo de gravação via loop
        viewModelScope.launch {
            // The displayed time refreshes every 100 ms until recordingState leaves RECORDING or
            // the scope is cancelled.
            while (isActive && recordingState == RecordingState.RECORDING) {
                recordingTime = recordingEngine.getCurrentRecordingTime()
                delay(100) // Atualizar a cada 100ms
            }
        }
    }

    private fun stopRecording() {
        Log.d("PlayKitVM", "Parando gravação...")

        // Capturar loop e música atual localmente
        val currentLoop = if (mediaPlayerState.isPlaying) {
            (mediaPlayerState.mediaType as? MediaType.LoopMedia)?.loop
        } else null

        val currentMusic = if (mediaPlayerState.isPlaying) {
            (mediaPlayerState.mediaType as? MediaType.MusicMedia)?.music
        } else null

        // Loop or music is passed only if the player is playing at stop time. Paused media gives
        // null for both.
        val project = recordingEngine.stopRecording(
            name = "Untitled Recording",
            backgroundLoop = currentLoop,
            backgroundMusic = currentMusic
        )

        // State is reset before the asynchronous save. This ends the timer loop in startRecording
        // and lets the UI leave RECORDING immediately.
        recordingState = RecordingState.IDLE
        recordingTime = 0.0
        // A null project means nothing is saved and onRecordingComplete is not called.
        if (project != null) {
            viewModelScope.launch {
                val saved = recordingRepository.saveProject(project)
                if (saved) {
                    // Loga evento de gravação salva
                    EventLog.savedRecording(
                        kitId = kitId,
                        recordingId = project.id,
                        durationSeconds = project.calculateTotalDuration().toInt()
                    )
                    Log.d("PlayKitVM", "Projeto salvo: ${project.id}")

                    // Marcar que estamos navegando para RecordingDone
                    navigatingToRecordingDone = true
                    onRecordingComplete?.invoke(project.id)
                } else {
                    Log.e("PlayKitVM", "Falha ao salvar projeto")
                }
            }
        }
    }

    /**
     * Limpa estados do ViewModel ao sair da tela.
     */
    fun cleanupOnExit() {
        Log.d("PlayKitVM", "Cleanup ao sair")

        // Parar gravação se estiver ativa
        if (recordingState == RecordingState.RECORDING) {
            // The project returned here is discarded, so a recording still running at exit is
            // never saved. onCleared cancels the recording instead.
            recordingEngine.stopRecording()
            recordingState = RecordingState.IDLE
        }

        // Pausar o MediaPlayer
        mediaPlayerManager.pause()

        // Limpar seleções temporárias
        SelectedLoopManager.clearSelectedLoop()
        SelectedMusicManager.clear()

        // Limpar o áudio APENAS se não estiver navegando para RecordingDone
        if (!navigatingToRecordingDone) {
            // The shared InstrumentPlayerManager is released only when not heading to
            // RecordingDone. The flag is set only after a successful save, so that screen can keep
            // using the loaded samples.
            viewModelScope.launch(Dispatchers.IO) {
                InstrumentPlayerManager.cleanup()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        Log.d("PlayKitVM", "onCleared()")
        // Cancelar gravação em andamento
        if (recordingState == RecordingState.RECORDING) {
            recordingEngine.cancelRecording()
        }

        // Pausar o InstrumentPlayerManager (global) fora do viewModelScope
        @OptIn(DelicateCoroutinesApi::class)
        GlobalScope.launch(Dispatchers.IO) {
            // Work launched in viewModelScope would never run here because that scope is already
            // cancelled by onCleared. The pause therefore runs in GlobalScope on IO, after this
            // ViewModel is gone.
            try {
                InstrumentPlayerManager.pause()
            } catch (e: Exception) {
                Log.e("PlayKitVM", "Erro ao pausar áudio", e)
            }
        }

        // onCleared fully cleans up mediaPlayerManager, while cleanupOnExit only pauses it.
        mediaPlayerManager.cleanup()

        // Limpar seleções temporárias
        SelectedLoopManager.clearSelectedLoop()
        SelectedMusicManager.clear()
    }

    fun pauseAudio() {
        Log.d("PlayKitVM", "Pausando áudio")
        mediaPlayerManager.pause()
    }

    fun seekMedia(progress: Float) {
        mediaPlayerManager.seek(progress)
    }

    fun selectLoop(loop: Loop) {
        Log.d("PlayKitVM", "Loop selecionado via dialog: ${loop.name}")
        loopRepository.setCurrentLoop(loop)
        playLoop(loop)
    }

    fun selectMusic(music: Music) {
        Log.d("PlayKitVM", "Música selecionada via dialog: ${music.name}")
        deviceMusicRepository.setCurrentMusic(music)
        playMusic(music)
    }

    fun stopPad(padIndex: Int) {
        // Indices outside loadedPads are ignored. Before the kit loads the list is empty, so every
        // index is ignored.
        if (padIndex !in loadedPads.indices) return

        // InstrumentPlayerManager calls run on Dispatchers.IO. Failures are logged and not
        // rethrown. A pad without a sound has no sample to stop.
        val sampleIndex = padsWithSound.indexOf(padIndex)
        if (sampleIndex < 0) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                InstrumentPlayerManager.stopPad(sampleIndex)
            } catch (e: Exception) {
                Log.e("PlayKitVM", "Erro ao parar pad", e)
            }
        }
    }

    fun toggleMediaPlayback() {
        mediaPlayerManager.togglePlayPause()
    }

    fun toggleRecording() {
        if (recordingState == RecordingState.RECORDING) {
            stopRecording()
        } else {
            startRecording()
        }
    }

    fun triggerPad(padIndex: Int) {
        // Same guard as stopPad. Taps during loading or with a bad index do nothing.
        if (padIndex !in loadedPads.indices) return

        val padDisplay = loadedPads[padIndex]
        Log.d("PlayKitVM", "Tocando pad $padIndex: ${padDisplay.name}")

        // Se gravando, registrar evento
        if (recordingState == RecordingState.RECORDING) {
            // The recorded pad id is 1-based: index 0 becomes "pad_1". Velocity is always 1.0.
            recordingEngine.recordEvent(
                instrumentId = "pad_${padIndex + 1}",
                velocity = 1.0f
            )
        }

        // Tocar áudio do pad (um pad sem som não tem amostra)
        val sampleIndex = padsWithSound.indexOf(padIndex)
        if (sampleIndex < 0) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                InstrumentPlayerManager.trigger(sampleIndex)
            } catch (e: Exception) {
                Log.e("PlayKitVM", "Erro ao tocar pad", e)
            }
        }
    }
}

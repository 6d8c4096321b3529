package com.belnonia.instrument.core.audio

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.MediaPlayerState
import com.belnonia.instrument.features.play.MediaType
import com.belnonia.instrument.features.play.Music
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gerenciador global do MediaPlayer
 * Gerencia a reprodução de áudio (loops e músicas) de forma centralizada
 */
class MediaPlayerManager(private val context: Context) {

    companion object {
        private const val TAG = "MediaPlayerManager"
        private const val POSITION_UPDATE_INTERVAL = 100L // 100ms
    }

    private var exoPlayer: ExoPlayer? = null
    private var positionUpdateJob: kotlinx.coroutines.Job? = null
    private var playerListener: Player.Listener? = null

    /** Callback disparado quando uma Música não pôde ser acessada ou reproduzida
     * (erro de reprodução ou SecurityException ao criar o player). */
    var onMusicAccessError: ((Music) -> Unit)? = null

    private val _playerState = MutableStateFlow(MediaPlayerState())
    val playerState: StateFlow<MediaPlayerState> = _playerState.asStateFlow()

    /**
     * Retorna a posição real do ExoPlayer (não do estado)
     */
    fun getCurrentPositionRealTime(): Long {
        return exoPlayer?.currentPosition ?: 0L
    }
    
    /**
     * Pausa a reprodução
     */
    fun pause() {
        // Only playWhenReady is cleared, so the player stays prepared and can resume at the same
        // position.
        exoPlayer?.playWhenReady = false
        stopPositionUpdates()
        _playerState.value = _playerState.value.copy(isPlaying = false)
    }

    /**
     * Reproduz um loop, baixando-o para um cache persistente se necessário
     */
    suspend fun playLoop(loop: Loop, kitDirectory: File, autoPlay: Boolean = true) {
        withContext(Dispatchers.Main) { releasePlayer() }
        // A fresh state replaces the old one, which clears any previous error, position and
        // duration.
        _playerState.value = MediaPlayerState(
            mediaType = MediaType.LoopMedia(loop),
            isLoading = true
        )
        
        // Null means a blank URL or a failed download. The error is already in the state by then,
        // so the player step is skipped.
        val audioFile: File? = withContext(Dispatchers.IO) {
            // Usar um diretório persistente (filesDir) para o cache de loops.
            val cachedLoopsDir = File(context.filesDir, "loops")
            if (!cachedLoopsDir.exists()) {
                cachedLoopsDir.mkdirs()
            }

            val fileName = "${loop.id}.mp3"
            val cachedFile = File(cachedLoopsDir, fileName)
            val tempFile = File(cachedLoopsDir, "$fileName.part")

            // Se o arquivo já existe em cache, retorná-lo.
            if (cachedFile.exists() && cachedFile.length() != 0L) {
                return@withContext cachedFile
            }

            // Se não estiver em cache, baixar da URL.
            Log.d(TAG, "Loop não baixado, baixando de: ${loop.audioUrl}")
            if (loop.audioUrl.isBlank()) {
                // This runs on the IO thread. MutableStateFlow accepts writes from any thread.
                _playerState.value = _playerState.value.copy(
                    isLoading = false,
                    error = "URL do loop não disponível"
                )
                return@withContext null
            }
            try {
                val url = URL(loop.audioUrl)
                val connection = url.openConnection()
                // Any failure here, in the stream or in the copy, lands in the catch below and
                // yields null.
                connection.connect()

                connection.getInputStream().use { input ->
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                }
                check(tempFile.renameTo(cachedFile)) { "Falha ao mover loop para o cache" }

                Log.d(TAG, "Loop baixado com sucesso")
                cachedFile
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao baixar loop", e)
                // A partial file would pass the cache check above next time.
                cachedFile.delete()
                tempFile.delete()
                CrashlyticsHelper.recordException(
                    e,
                    mapOf(
                        "operation" to "download_loop",
                        "loop_id" to loop.id,
                        "loop_url" to loop.audioUrl
                    )
                )
                _playerState.value = _playerState.value.copy(
                    isLoading = false,
                    error = "Erro ao baixar loop: ${e.message}"
                )
                null
            }
        }
        
        audioFile?.let { file ->
            withContext(Dispatchers.Main) {
                try {
                    // Releases the previous player and detaches its listener first, so only one
                    // player exists and an old listener cannot overwrite the new state.
                    releasePlayer()
                    
                    // Criar listener antes do player
                    val listener = createLoopListener(loop)
                    playerListener = listener
                    
                    // Criar ExoPlayer básico (sem UnstableApi)
                    val player = ExoPlayer.Builder(context).build()
                    player.addListener(listener)
                    
                    val mediaItem = MediaItem.fromUri(Uri.fromFile(file))
                    
                    player.setMediaItem(mediaItem)
                    // A loop repeats until it is stopped.
                    player.repeatMode = Player.REPEAT_MODE_ONE
                    player.prepare()
                    // play() sets playWhenReady to true, and the next line overrides it. The net
                    // effect is playWhenReady == autoPlay, so autoPlay = false leaves the item
                    // prepared but paused.
                    player.play()  // Garantir que o player reproduza
                    player.playWhenReady = autoPlay
                    
                    // The listeners read exoPlayer, not the player they were added to, so this
                    // assignment is what lets them see duration and isPlaying.
                    exoPlayer = player
                    // O estado final será atualizado no listener quando PLAYBACK_STATE_READY
                    // Por enquanto, manter isLoading = true até o player estar pronto
                } catch (e: Exception) {
                    Log.e(TAG, "Erro ao criar ExoPlayer para loop", e)
                    CrashlyticsHelper.recordException(
                        e,
                        mapOf(
                            "operation" to "play_loop",
                            "loop_id" to loop.id,
                            "loop_name" to loop.name,
                            "loop_url" to loop.audioUrl
                        )
                    )
                    _playerState.value = _playerState.value.copy(
                        isLoading = false,
                        error = "Erro ao carregar loop: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * Cria o listener reutilizável para loops com atualizações de estado corretas
     */
    private fun createLoopListener(loop: Loop) = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Atualizar duração e estado quando o player estiver pronto
            if (playbackState == Player.STATE_READY && _playerState.value.isLoading) {
                // Duration is TIME_UNSET when it is not yet known, so it falls back to 0 and the
                // UI never sees the sentinel value.
                val duration = exoPlayer?.duration?.takeIf { it != androidx.media3.common.C.TIME_UNSET } ?: 0L
                val isActuallyPlaying = exoPlayer?.isPlaying ?: false
                
                _playerState.value = MediaPlayerState(
                    mediaType = MediaType.LoopMedia(loop),
                    isPlaying = isActuallyPlaying,
                    duration = duration,
                    isLoading = false
                )
                
                // Se está tocando, iniciar atualizações de posição
                if (isActuallyPlaying) {
                    startPositionUpdates()
                }
            }
        }
        
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Atualizar estado quando isPlaying mudar
            if (!_playerState.value.isLoading) {
                // Changes are ignored while loading, so the early play() call cannot report
                // isPlaying before the READY handler has set the real value.
                _playerState.value = _playerState.value.copy(isPlaying = isPlaying)
                // Iniciar/parar atualizações de posição baseado no estado real
                if (isPlaying) {
                    startPositionUpdates()
                } else {
                    stopPositionUpdates()
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.e(TAG, "ExoPlayer erro no loop: ${error.message}", error)
            _playerState.value = _playerState.value.copy(
                isLoading = false,
                error = "Erro ao reproduzir loop"
            )
        }
    }
    
    /**
     * Reproduz uma música
     */
    suspend fun playMusic(music: Music, autoPlay: Boolean = true) {
        // A fresh state replaces the old one, which clears any previous error, position and
        // duration.
        _playerState.value = MediaPlayerState(
            mediaType = MediaType.MusicMedia(music),
            isLoading = true
        )
        
        // ExoPlayer is built and used on the main thread, which is the same thread its listener
        // callbacks and the position job run on.
        withContext(Dispatchers.Main) {
            try {
                releasePlayer()
                
                // Criar listener antes do player
                val listener = createMusicListener(music)
                playerListener = listener
                
                // Criar ExoPlayer básico (sem UnstableApi)
                val player = ExoPlayer.Builder(context).build()
                player.addListener(listener)
                
                // ExoPlayer pode acessar URI diretamente
                val mediaItem = MediaItem.fromUri(music.uri)
                player.setMediaItem(mediaItem)
                player.prepare()
                player.play()  // Garantir que o player reproduza
                player.playWhenReady = autoPlay
                
                exoPlayer = player
                // O estado final será atualizado no listener quando PLAYBACK_STATE_READY
                // Por enquanto, manter isLoading = true até o player estar pronto
            } catch (e: SecurityException) {
                // Falta de permissão para acessar a música: notifica o callback.
                Log.e(TAG, "SecurityException ao criar ExoPlayer para música", e)
                CrashlyticsHelper.recordException(
                    e,
                    mapOf(
                        "operation" to "play_music",
                        "music_uri" to music.uri.toString(),
                        "music_name" to music.name,
                        "error_reason" to "security_exception"
                    )
                )
                _playerState.value = _playerState.value.copy(
                    isLoading = false,
                    error = "Sem permissão para acessar a música"
                )
                // The callback runs only for SecurityException here. Other creation errors only
                // set the error text.
                onMusicAccessError?.invoke(music)
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao criar ExoPlayer para música", e)
                CrashlyticsHelper.recordException(
                    e,
                    mapOf(
                        "operation" to "play_music",
                        "music_uri" to music.uri.toString(),
                        "music_name" to music.name,
                        "error_type" to e.javaClass.simpleName
                    )
                )
                _playerState.value = _playerState.value.copy(
                    isLoading = false,
                    error = "Erro ao carregar música: ${e.message}"
                )
            }
        }
    }
    
    /**
     * Cria o listener reutilizável para músicas com atualizações de estado corretas
     */
    private fun createMusicListener(music: Music) = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Atualizar duração e estado quando o player estiver pronto
            if (playbackState == Player.STATE_READY && _playerState.value.isLoading) {
                val duration = exoPlayer?.duration?.takeIf { it != androidx.media3.common.C.TIME_UNSET } ?: 0L
                val isActuallyPlaying = exoPlayer?.isPlaying ?: false
                
                _playerState.value = MediaPlayerState(
                    mediaType = MediaType.MusicMedia(music),
                    isPlaying = isActuallyPlaying,
                    duration = duration,
                    isLoading = false
                )
                
                // Se está tocando, iniciar atualizações de posição
                if (isActuallyPlaying) {
                    startPositionUpdates()
                }
            }
        }
        
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Atualizar estado quando isPlaying mudar
            if (!_playerState.value.isLoading) {
                _playerState.value = _playerState.value.copy(isPlaying = isPlaying)
                // Iniciar/parar atualizações de posição baseado no estado real
                if (isPlaying) {
                    startPositionUpdates()
                } else {
                    stopPositionUpdates()
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.e(TAG, "ExoPlayer erro na música: ${error.message}", error)
            // Detectar falta de permissão (código de erro ou SecurityException em algum
            // lugar da cadeia de cause) para escolher a mensagem de erro.
            val isPermissionError = error.errorCode == PlaybackException.ERROR_CODE_IO_NO_PERMISSION ||
                hasCause<SecurityException>(error)
            _playerState.value = _playerState.value.copy(
                isLoading = false,
                error = if (isPermissionError) "Sem permissão para acessar a música" else "Erro ao reproduzir música"
            )
            // Unlike creation errors, every playback error notifies the callback, whether or not
            // it is a permission problem.
            onMusicAccessError?.invoke(music)
        }
    }

    /**
     * Verifica se alguma causa na cadeia do throwable é do tipo T
     */
    private inline fun <reified T : Throwable> hasCause(throwable: Throwable): Boolean {
        // Starts at the first cause, so the throwable itself is never tested. With no cause the
        // result is false.
        var cause = throwable.cause
        while (cause != null) {
            if (cause is T) return true
            cause = cause.cause
        }
        return false
    }

    
    /**
     * Alterna play/pause
     */
    fun togglePlayPause() {
        // playWhenReady reflects the requested state, so a toggle while buffering asks to pause. The
        // state is set right away instead of waiting for onIsPlayingChanged.
        val player = exoPlayer ?: return
        if (player.playWhenReady) {
            player.playWhenReady = false
            stopPositionUpdates()
            _playerState.value = _playerState.value.copy(isPlaying = false)
        } else {
            player.playWhenReady = true
            startPositionUpdates()
            _playerState.value = _playerState.value.copy(isPlaying = true)
        }
    }

    
    /**
     * Busca para uma posição específica (em porcentagem 0.0-1.0)
     */
    fun seek(progress: Float) {
        val player = exoPlayer ?: return
        val duration = player.duration
        if (duration != androidx.media3.common.C.TIME_UNSET) {
            // Example: duration 200000 ms and progress 0.25 give 50000 ms. When the duration is
            // unknown, nothing is seeked.
            val newPosition = (duration * progress).toLong()
            player.seekTo(newPosition)
            // Atualizar posição imediatamente
            _playerState.value = _playerState.value.copy(currentPosition = newPosition)
        }
    }
    
    /**
     * Para a reprodução e limpa o estado
     */
    fun stop() {
        // Release runs before the state reset, so no listener or position job can write into the
        // cleared state.
        releasePlayer()
        _playerState.value = MediaPlayerState()
    }
    
    /**
     * Libera recursos do player
     */
    private fun releasePlayer() {
        stopPositionUpdates()
        playerListener?.let {
            // Detaches the listener before release so that callbacks fired during teardown do not
            // update the state.
            exoPlayer?.removeListener(it)
        }
        playerListener = null
        exoPlayer?.release()
        exoPlayer = null
    }
    
    /**
     * Inicia atualizações periódicas da posição (a cada 100ms)
     */
    private fun startPositionUpdates() {
        // Cancels any running job first, so repeated starts never leave two loops writing
        // position.
        stopPositionUpdates()
        positionUpdateJob = kotlinx.coroutines.CoroutineScope(Dispatchers.Main).launch {
            // The loop ends by itself once the player stops playing or exoPlayer becomes null
            // after release. With 100 ms delays that gives about 10 updates per second.
            while (exoPlayer?.isPlaying == true) {
                val position = exoPlayer?.currentPosition ?: 0L
                _playerState.value = _playerState.value.copy(
                    currentPosition = position
                )
                delay(POSITION_UPDATE_INTERVAL)
            }
        }
    }
    
    /**
     * Para as atualizações de posição
     */
    private fun stopPositionUpdates() {
        positionUpdateJob?.cancel()
        positionUpdateJob = null
    }
    
    /**
     * Limpa todos os recursos
     */
    fun cleanup() {
        // Same steps as stop(). The position job is cancelled and the state goes back to the empty
        // default.
        releasePlayer()
        _playerState.value = MediaPlayerState()
    }
}

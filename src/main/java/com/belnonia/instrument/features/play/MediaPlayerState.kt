package com.belnonia.instrument.features.play

/**
 * Estado da camada de reprodução de mídia.
 * @property mediaType Tipo de mídia atual (null se nenhuma estiver carregada)
 * @property isPlaying Se a mídia está tocando no momento
 * @property currentPosition Posição atual de reprodução
 * @property duration Duração total da mídia
 * @property isLoading Se a mídia está sendo carregada
 * @property error Mensagem de erro, se houver
 */
data class MediaPlayerState(
    val mediaType: MediaType? = null,
    val isPlaying: Boolean = false,
    val currentPosition: Long = 0L,
    val duration: Long = 0L,
    val isLoading: Boolean = false,
    val error: String? = null
) {
    /**
     * Null while no media is loaded.
     */
    val displayName: String? get() = mediaType?.displayName
    val audioTypeRes: Int? get() = mediaType?.typeLabelRes
    /**
     * Zero or negative duration yields 0 instead of dividing by zero; the result is clamped to
     * 0..1, so 30000 of 120000 gives 0.25.
     */
    val progress: Float get() = if (duration > 0) (currentPosition.toFloat() / duration).coerceIn(0f, 1f) else 0f
}

package com.belnonia.instrument.features.play

import com.belnonia.instrument.R

/**
 * Tipo de mídia que pode ser reproduzida na camada de mídia
 */
sealed class MediaType {
    /**
     * Loop como mídia
     */
    data class LoopMedia(val loop: Loop) : MediaType()

    /**
     * Música como mídia
     */
    data class MusicMedia(val music: Music) : MediaType()

    /**
     * Retorna o nome de exibição do tipo de mídia
     */
    val displayName: String get() = when (this) {
        is LoopMedia -> loop.name
        is MusicMedia -> music.name
    }

    /**
     * Retorna o tipo de mídia como recurso de string
     */
    val typeLabelRes: Int get() = when (this) {
        is LoopMedia -> R.string.type_label_loop
        is MusicMedia -> R.string.type_label_music
    }
}

package com.belnonia.instrument.features.play

import android.net.Uri

/**
 * Representa uma música.
 * @property uri URI da música
 * @property name Nome da música
 * @property size Tamanho
 * @property duration Duração
 * @property addedAt Timestamp da adição
 */
data class Music(
    val uri: Uri,
    val name: String,
    val size: Long? = null,
    val duration: Long? = null,
    val addedAt: Long = System.currentTimeMillis()
)

package com.belnonia.instrument.features.create.edit

/**
 * A pad that can't be saved yet: it lacks its image, its sound or both.
 */
data class PadValidationError(
    val padId: String,
    val padName: String,
    val missingImage: Boolean,
    val missingSound: Boolean
) {
    fun getErrorMessage(): String = when {
        missingImage && missingSound -> "Falta imagem e som"
        missingImage -> "Falta imagem"
        else -> "Falta som"
    }
}

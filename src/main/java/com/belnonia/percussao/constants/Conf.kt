package com.belnonia.percussao.constants

/**
 * Build-time switches and app-wide default values.
 */
object Conf {

    // FOR DEBUG ONLY
    // WARNING: don't forget to set it to FALSE when publishing this app
    const val DEBUG_LAYOUT_MODE = false

    // Minimum Android version supported by the stock FFMPEG library
    const val FFMPEG_MIN_SDK = 24

    // Default value for media volume
    const val MEDIA_VOLUME_DEFAULT = 50
}

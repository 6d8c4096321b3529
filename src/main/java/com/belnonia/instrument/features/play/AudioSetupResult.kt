/*
 * Pairs a kit directory with the number of pads loaded from it.
 */
package com.belnonia.instrument.features.play

import java.io.File

data class AudioSetupResult(
    val kitDirectory: File,
    val loadedPadCount: Int
)

package com.belnonia.percussao.constants

/**
 * Keys for Intent extras passed between screens.
 */
object Extras {

    // Intent informing which kit should be selected by default
    const val SELECTED_KIT = "selectedKit"

    // Intent informing that we have a new set of kits to be used
    const val NEW_KIT = "newKit"

    // Intent informing that we have a new loop
    const val NEW_LOOP = "newLoop"


    const val MUSIC_URI = "musicURI"

    const val NOTIFICATION_TYPE = "notificationType"

    const val AUTO_OPEN_KIT_CENTER_USER = "autoOpenKitCenter"

    const val AUTO_OPEN_LOOPS_SCREEN = "autoOpenLoopsScreen"

    // Identifies the song type
    const val SONG_FILE_TYPE = "songFileType"
    /**
     * Values stored under SONG_FILE_TYPE. They are compared as strings, so each must stay
     * distinct.
     */
    const val SONG_FILE_TYPE_MUSIC = "songFileTypeMusic"
    const val SONG_FILE_TYPE_LOOP = "songFileTypeLoop"
    const val SONG_FILE_TYPE_RECORDING = "songFileTypeRecording"
    const val SONG_FILE_TYPE_METRONOME = "songFileTypeMetronome"
}

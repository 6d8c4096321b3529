/*
 * Names the folders and file-name prefixes for the online, user and preset kit sources, plus
 * shared kits, loops and recordings; each value is a bare name with no path separator.
 */
package com.belnonia.percussao.constants

object Folders {

    // Prefix used to identify the online kits folder name
    const val ONLINE_KIT_PREFIX = "online_kit"
    const val ONLINE_KITS_FOLDER = "kits_online"
    const val USER_KIT_PREFIX = "user_kit"
    const val USER_KITS_FOLDER = "kits_user"
    const val PRESET_KIT_PREFIX = "preset_kit"
    const val PRESET_KITS_FOLDER = "kits_preset"
    const val SHARED_KITS_FOLDER = "shared_kits"
    const val KITS_FOLDER = "kits"
    const val LOOPS_FOLDER = "loops"
    const val RECORDINGS_FOLDER = "recordings"
}

/*
 * Keys for shared preferences: GLOBAL_PREFERENCES_KEY names the preferences file itself, while the
 * others name entries inside it, as the dialogs read and write METRONOME_SOUND, TOUCH_POINT_SIZE
 * and TOUCH_POINT_COLOR through that file.
 */
package com.belnonia.percussao.constants

object SPKeys {

    const val TOUCH_POINT_COLOR = "touch_point_color"
    const val TOUCH_POINT_IMAGE = "touch_point_image"
    const val TOUCH_POINT_SIZE = "touch_point_size"

    const val GLOBAL_PREFERENCES_KEY = "global_preferences_key"
    const val MEDIA_VOLUME_KEY = "media_volume_key"
    const val LEFT_HANDED_MODE = "left_handed_mode"
    const val METRONOME_SOUND = "metronome_sound"
    const val CURRENT_KIT = "current_kit"
    const val TASKS_QUEUE = "tasks_queue"
    const val FIRST_APP_START = "first_app_start"
    const val PREMIUM_USER = "premium_user"
    const val UNLOCKED_KITS_KEY = "unlocked_kits_key"
    const val UNLOCKED_LOOPS_KEY = "unlocked_loops_key"
    const val BLOCKED_FEATURES = "blocked_features"
}

/*
 * Builds the touch-point choices as a map from a string resource id (the label) to a drawable
 * resource id (the image). Entries come out in insertion order because mutableMapOf keeps that
 * order. "None" is always first. Three drumstick entries follow, but only when
 * Globals.PACKAGE_NAME matches this app's package. The nine generic icons come last.
 */
package com.belnonia.percussao.other

import com.belnonia.percussao.R

object TouchPointImages {
    /**
     * Returns a new map on each call, so a caller can change it without affecting others. It holds
     * 13 entries when the package matches, or 10 when it differs or PACKAGE_NAME is still null.
     */
    fun get() : MutableMap<Int, Int> {

        val touchPoints = mutableMapOf(
            Pair(
                R.string.touch_point_type_none,
                R.drawable.touch_point_none
            )
        )

        // drumsticks are offered only in this package, regardless of premium status
        if (Globals.PACKAGE_NAME == "com.belnonia.percussao") {
            touchPoints.putAll(
                mapOf(
                    Pair(
                        R.string.touch_point_type_drumsticks_2,
                        R.drawable.drumsticks2
                    ),
                    Pair(
                        R.string.touch_point_type_drumsticks,
                        R.drawable.drumsticks
                    ),
                    Pair(
                        R.string.touch_point_type_drumsticks_3,
                        R.drawable.drumsticks3
                    )
                )
            )
        }

        // The nine icon entries are appended after any drumsticks. Their labels are all distinct,
        // so no earlier entry is overwritten and the "none" entry keeps first place.
        touchPoints.putAll(
            mutableMapOf(
                Pair(
                    R.string.touch_point_type_circle,
                    R.drawable.ic_touch_circle
                ),
                Pair(
                    R.string.touch_point_type_music_note,
                    R.drawable.ic_baseline_music_note_24
                ),
                Pair(
                    R.string.touch_point_type_star,
                    R.drawable.ic_baseline_star_24_white
                ),
                Pair(
                    R.string.touch_point_type_square,
                    R.drawable.ic_baseline_stop_24_white
                ),
                Pair(
                    R.string.touch_point_type_cross,
                    R.drawable.ic_baseline_add_24
                ),
                Pair(
                    R.string.touch_point_type_smile,
                    R.drawable.ic_baseline_sentiment_satisfied_alt_24
                ),
                Pair(
                    R.string.touch_point_type_thumbs_up,
                    R.drawable.ic_baseline_thumb_up_24_white
                ),
                Pair(
                    R.string.touch_point_type_volume,
                    R.drawable.ic_baseline_volume_up_24_white
                ),
                Pair(
                    R.string.touch_point_type_warning,
                    R.drawable.ic_baseline_warning_24_white
                ),
            )
        )

        return touchPoints
    }
}

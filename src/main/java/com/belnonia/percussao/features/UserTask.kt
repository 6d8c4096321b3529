/*
 * Blocks features until the user finishes a promotional task, using two comma-separated lists
 * stored in shared preferences: blocked_features and tasks_queue. If a feature is on the blocked
 * list, the task for it is always the head of the queue, whatever the feature is. getNextTaskIcon,
 * hasAlert and showNextAlert all read that one result. unblockFeature removes the feature and the
 * finished task, so the next blocked feature is offered the following task in the queue.
 */
package com.belnonia.percussao.features

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.belnonia.percussao.R
import com.belnonia.percussao.constants.Social
import com.belnonia.percussao.dialogs.OptionTouchPointsDialog
import com.belnonia.percussao.dialogs.UserTaskDialog
import com.belnonia.percussao.utils.Utils

class UserTask {

    /**
     * Returns the first queued task if the feature is blocked, otherwise "". Missing preferences
     * fall back to the defaults in the companion object.
     */
    private fun getNextTask(ctx: Context, feature: String): String {

        val prefs = ctx.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE)

        val tasksQueue =
            (prefs.getString("tasks_queue", TASKS_QUEUE_DEFAULT) ?: TASKS_QUEUE_DEFAULT).split(",")

        val blockedFeatures =
            (prefs.getString("blocked_features", BLOCKED_FEATURES_DEFAULT) ?: BLOCKED_FEATURES_DEFAULT)
                .split(",")

        return when {
            blockedFeatures.contains(feature) -> tasksQueue.first()
            else -> ""
        }

    }

    /**
     * Returns 0 when there is no task or the task is not one of the three known ones.
     */
    fun getNextTaskIcon(context: Context, feature: String): Int {
        return when (getNextTask(context, feature)) {
            RATE -> R.drawable.playstore
            YOUTUBE -> R.drawable.social_youtube
            INSTAGRAM -> R.drawable.social_instagram
            else -> 0
        }
    }

    /**
     * Returns false and shows nothing when there is no known task; returns true after the dialog
     * has been shown.
     */
    fun showNextAlert(
        act: FragmentActivity,
        feature: String
    ): Boolean {
        val task: String = getNextTask(act, feature)

        // These are declared without values; each known branch assigns all of them and the else
        // branch returns, so they are always set before the dialog is built.
        var title: String
        var descriptionButtonText: String
        var action: () -> Unit
        var headerColorRes: Int
        var headerIconRes: Int
        var textColorRes: Int
        var buttonBackgroundColorRes: Int

        when (task) {
            RATE -> {
                title = act.getString(R.string.rate_the_app_with_5_stars_on_google_play)
                action = {
                    Utils.openGooglePlayLegacy(act)
                }
                descriptionButtonText = act.getString(R.string.rate_with_5_stars)
                headerColorRes = R.color.white
                headerIconRes = R.drawable.playstore
                textColorRes = R.color.black_material
                buttonBackgroundColorRes = R.drawable.item_blocker_rate_megadrum
            }
            YOUTUBE -> {
                title = act.getString(R.string.subscribe_to_our_youtube_channel)
                action = {
                    Social.openApp(
                        "https://www.youtube.com/c/ExampleChannel?sub_confirmation=1",
                        null, act
                    )
                }
                descriptionButtonText = act.getString(R.string.subscribe_now)
                headerColorRes = R.color.red_youtube
                headerIconRes = R.drawable.social_youtube_white
                textColorRes = R.color.white
                buttonBackgroundColorRes = R.drawable.item_blocker_youtube
            }
            INSTAGRAM -> {
                title = act.getString(R.string.follow_us_on_instagram)
                action = {
                    Social.openApp(
                        "https://www.instagram.com/example_account/",
                        "com.instagram.android", act
                    )
                }
                descriptionButtonText = act.getString(R.string.follow_now)
                headerColorRes = R.color.white
                headerIconRes = R.drawable.social_instagram
                textColorRes = R.color.black_material
                buttonBackgroundColorRes = R.drawable.item_blocker_instagram
            }
            else -> {
                return false
            }
        }

        // The dialog gets both the task and the feature. The fragment tag comes from
        // OptionTouchPointsDialog's class name.
        UserTaskDialog(
            task,
            feature,
            title,
            buttonBackgroundColorRes,
            descriptionButtonText,
            headerIconRes,
            headerColorRes,
            textColorRes,
            action
        ).show(act.supportFragmentManager, OptionTouchPointsDialog::class.java.canonicalName)

        return true
    }

    fun hasAlert(act: Context, feature: String): Boolean {
        return getNextTask(act, feature) != ""
    }

    companion object {
        const val YOUTUBE = "YOUTUBE"
        const val INSTAGRAM = "INSTAGRAM"
        const val RATE = "RATE"
        const val TASKS_QUEUE_DEFAULT = "$RATE,$YOUTUBE,$INSTAGRAM"
        /**
         * Kit identifiers are part of the default blocked list, so a kit is passed as the feature
         * string, the same way named features are.
         */
        const val BLOCKED_KITS_LIST = "preset_kit_3,online_kit_17,online_kit_23"
        const val TOUCH_POINTS_CONFIG = "TOUCH_POINTS_CONFIG"
        const val METRONOME_CONFIG = "METRONOME_CONFIG"
        const val METRONOME = "METRONOME"
        const val BLOCKED_FEATURES_DEFAULT =
            "$TOUCH_POINTS_CONFIG,$METRONOME_CONFIG,$METRONOME,$BLOCKED_KITS_LIST"

        /**
         * Example with the defaults, METRONOME and RATE: blocked_features loses METRONOME and
         * tasks_queue becomes YOUTUBE,INSTAGRAM, so the next blocked feature asks for YOUTUBE.
         */
        fun unblockFeature(ctx: Context, task: String, feature: String) {
            val prefs = ctx.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE)

            val blockedFeatures =
                (prefs.getString("blocked_features", BLOCKED_FEATURES_DEFAULT) ?: BLOCKED_FEATURES_DEFAULT)
                    .split(",").toMutableList()
            // remove drops only the first match, and it does nothing if the value is not in the
            // list.
            blockedFeatures.remove(feature)

            val tasksQueue : MutableList<String> =
                (prefs.getString("tasks_queue", TASKS_QUEUE_DEFAULT) ?: TASKS_QUEUE_DEFAULT).split(",")
                    .toMutableList()
            tasksQueue.remove(task)

            // Both lists are written in one editor; apply updates the in-memory preferences at
            // once and writes them to disk in the background.
            with(prefs.edit()) {
                putString("blocked_features", blockedFeatures.joinToString(","))
                putString("tasks_queue", tasksQueue.joinToString(","))
                apply()
            }
        }
    }
}

/*
 * Builds the same ordered list of three tasks on every call, taking titles and descriptions from
 * string resources. The current task is the first one in list order whose key is not in the
 * completed set. Each call creates new random ids, so only the key identifies a task from one call
 * to the next. Priority is stored on each task, but list order is what decides the current task.
 */
package com.belnonia.instrument.features.play.tasks

import android.content.Context
import com.belnonia.instrument.R
import java.util.UUID

/**
 * Provides user tasks that can be completed to unlock blocked content
 */
object UserTaskProvider {
    
    /**
     * Gets all available user tasks with localized strings
     */
    fun getAllTasks(context: Context): List<UserTask> {
        // List order matches priority 1, 2, 3. For completed {"rate_google_play"}, getCurrentTask
        // returns subscribe_youtube; once all three keys are completed it returns null. The store
        // url is built from this app's own package name.
        return listOf(
            UserTask(
                id = UUID.randomUUID().toString(),
                key = "rate_google_play",
                title = context.getString(R.string.user_task_rate_title),
                icon = "playstore",
                description = context.getString(R.string.user_task_rate_description),
                image = "item_blocker_rate_megadrum",
                url = "https://play.google.com/store/apps/details?id=${context.packageName}",
                priority = 1
            ),
            UserTask(
                id = UUID.randomUUID().toString(),
                key = "subscribe_youtube",
                title = context.getString(R.string.user_task_youtube_title),
                icon = "social_youtube_white",
                description = context.getString(R.string.user_task_youtube_description),
                image = "item_blocker_youtube",
                url = "https://www.youtube.com/@example",
                priority = 2
            ),
            UserTask(
                id = UUID.randomUUID().toString(),
                key = "follow_instagram",
                title = context.getString(R.string.user_task_instagram_title),
                icon = "social_instagram",
                description = context.getString(R.string.user_task_instagram_description),
                image = "item_blocker_instagram",
                url = "https://www.instagram.com/example",
                priority = 3
            )
        )
    }
    
    /**
     * Gets the current task based on completed tasks
     */
    fun getCurrentTask(context: Context, completedKeys: Set<String>): UserTask? =
        getAllTasks(context).firstOrNull { !completedKeys.contains(it.key) }
    
    /**
     * Gets a specific task by key
     */
    fun getTaskByKey(context: Context, key: String): UserTask? =
        getAllTasks(context).find { it.key == key }
}

/*
 * Converts remote kit, loop and user-task DTOs into the play feature's models, mostly by copying
 * fields across one to one.
 */
package com.belnonia.instrument.core.remote.dto

import com.belnonia.instrument.features.play.Kit
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.tasks.UserTask

/**
 * A null description becomes an empty string.
 */
fun KitDto.toKit() = Kit(
    id = id,
    name = name,
    description = description ?: "",
    coverUrl = coverUrl,
    profileId = profileId,
    isPublished = isPublished,
    isPremium = isPremium,
    needUserTask = needUserTask,
    priority = priority
)

/**
 * The loop's description is always empty, downloadUrl becomes audioUrl, and the last three
 * positional arguments are always null.
 */
fun LoopDto.toLoop() = Loop(
    id = id,
    name = name,
    description = "",
    audioUrl = downloadUrl,
    coverUrl = coverUrl,
    null,
    null,
    null
)

fun UserTaskDto.toUserTask() = UserTask(
    id = id,
    key = key,
    title = title,
    icon = icon,
    description = description,
    image = image,
    url = url,
    priority = priority
)

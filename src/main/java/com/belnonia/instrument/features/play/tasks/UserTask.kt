package com.belnonia.instrument.features.play.tasks

import kotlinx.serialization.Serializable

/**
 * Represents a user task that can be completed to unlock blocked content
 */
@Serializable
data class UserTask(
    val id: String,
    val key: String,
    val title: String,
    val icon: String,
    val description: String,
    val image: String? = null,
    val url: String,
    val priority: Int
)

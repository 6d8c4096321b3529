/*
 * Holds one user task decoded with kotlinx.serialization; the JSON key created_at fills createdAt,
 * and a missing image or created_at becomes null.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserTaskDto(
    val id: String,
    val key: String,
    val title: String,
    val icon: String,
    val description: String,
    val image: String? = null,
    val url: String,
    val priority: Int,
    @SerialName("created_at") val createdAt: String? = null
)

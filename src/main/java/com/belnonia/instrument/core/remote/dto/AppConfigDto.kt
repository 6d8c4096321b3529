/*
 * Serializable key-value config entry whose description defaults to null.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AppConfigDto(
    val key: String,
    val value: String,
    val description: String? = null,
)

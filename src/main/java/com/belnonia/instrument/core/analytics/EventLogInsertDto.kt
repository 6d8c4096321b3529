/*
 * Serializable row for one logged event, with snake_case JSON keys; the user id may be null, the
 * anonymous id is always required, and data carries free-form JSON.
 */
package com.belnonia.instrument.core.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class EventLogInsertDto(
    @SerialName("id_user") val userId: String?,
    @SerialName("id_anon_user") val anonUserId: String,
    @SerialName("event_type") val eventType: String,
    @SerialName("is_premium") val isPremium: Boolean,
    val data: JsonObject
)

/*
 * Holds a tag's id and name, with a default label emoji.
 */
package com.belnonia.instrument.features.community.models

data class ContentTag(
    val id: String,
    val name: String,
    val emoji: String = "🏷️"
)

/*
 * Serializable enumeration of three kit categories: user, default and community.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.Serializable

@Serializable
enum class KitType {
    USER,
    DEFAULT,
    COMMUNITY,
}

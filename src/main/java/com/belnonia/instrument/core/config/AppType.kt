package com.belnonia.instrument.core.config

/**
 * Enum for different app types
 */
enum class AppType {
    /**
     * Reordering entries changes each entry's ordinal and entries() order.
     */
    PERCUSSION,
    PIANO,
    GUITAR,
    DRUMS,
    BASS,
    STRINGS,
    WIND,
    BRASS
}

package com.belnonia.percussao.other

/**
 * Kit categories; ordinals follow declaration order: PRESET, USER, ONLINE.
 */
enum class KitType {
    PRESET,
    USER,
    ONLINE
}

package com.belnonia.percussao.other

/**
 * Stored values start at 1, so value differs from ordinal.
 */
enum class LeftHandedEnum(val value: Int) {
    NO(1),
    YES(2)
}

/*
 * Pairs content with an isSection flag that defaults to false.
 */
package com.belnonia.percussao.adapters

open class PadSound(val content: String, val isSection: Boolean = false) {}

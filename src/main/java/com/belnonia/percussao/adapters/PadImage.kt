/*
 * List entry whose content is an image URL, or header text when isSection.
 */
package com.belnonia.percussao.adapters

open class PadImage(val content: String, val isSection: Boolean = false) {

}

/*
 * Integer request codes that tag activity results; all seven values are distinct, so a returned
 * code identifies one request.
 */
package com.belnonia.percussao.constants

object RequestCode {

    const val selectKit = 100
    const val playSong = 200
    const val importKit = 10
    const val selectPadImage = 11
    const val selectPadImageUpload = 12
    const val selectPadSound = 13
    const val changeBackground = 22
}

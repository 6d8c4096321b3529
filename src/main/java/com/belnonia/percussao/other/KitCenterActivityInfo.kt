package com.belnonia.percussao.other

/**
 * Process-wide state; rvUserKitsPosition goes back to 0 when the process restarts.
 */
object KitCenterActivityInfo {
    const val rvOffset = 170

    // last position of the user kits list
    var rvUserKitsPosition = 0
}

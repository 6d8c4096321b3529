/*
 * Keeps the last chosen Kit in one process-wide object, and reading it leaves it in place.
 */
package com.belnonia.instrument.core.state

import com.belnonia.instrument.features.play.Kit

object SelectedKitManager {
    private var lastSelectedKit: Kit? = null

    fun setSelectedKit(kit: Kit) {
        lastSelectedKit = kit
    }

    /**
     * Returns null until a kit is set, or after clear().
     */
    fun getLastSelectedKit(): Kit? = lastSelectedKit

    fun clear() {
        lastSelectedKit = null
    }
}

/*
 * Holds one pending Loop in a process-wide object so that the next read takes it and leaves it
 * empty.
 */
package com.belnonia.instrument.core.state

import com.belnonia.instrument.features.play.Loop

object SelectedLoopManager {
    private var selectedLoop: Loop? = null

    /**
     * Passing null has the same effect as clearSelectedLoop().
     */
    fun setSelectedLoop(loop: Loop?) {
        selectedLoop = loop
    }

    // Returns the pending loop once and clears it.
    fun getSelectedLoop(): Loop? {
        // A second call right after this one returns null.
        val returnLoop = selectedLoop
        selectedLoop = null

        return returnLoop
    }

    fun clearSelectedLoop() {
        selectedLoop = null
    }
}

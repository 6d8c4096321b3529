/*
 * Holds at most one selected published kit in a process-wide singleton; reads return null before
 * any set or after clearing.
 */
package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.PublishedKit

object SelectedPublishedKitManager {
    private var selectedKit: PublishedKit? = null

    fun getSelectedKit(): PublishedKit? = selectedKit

    fun setSelectedKit(kit: PublishedKit) {
        selectedKit = kit
    }

    fun clearSelectedKit() {
        selectedKit = null
    }
}

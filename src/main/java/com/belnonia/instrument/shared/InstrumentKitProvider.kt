package com.belnonia.instrument.shared

import com.belnonia.instrument.features.play.Kit

/**
 * Interface para provedores de kits de instrumentos.
 */
interface InstrumentKitProvider {
    /**
     * Each implementation supplies the kit list that callers can offer.
     */
    fun getAvailableKits(): List<Kit>
}

/*
 * Checks that each route builder in InstrumentDestinations yields its pattern with the
 * placeholders filled in. It also checks which optional arguments are dropped or defaulted when
 * omitted.
 */
package com.belnonia.instrument.core.navigation

import org.junit.Assert.assertEquals
import org.junit.Test

class InstrumentDestinationsTest {

    /** Fills a route pattern's {placeholders} the way navigation-compose matches them. */
    private fun fill(pattern: String, vararg args: Pair<String, String>): String =
        args.fold(pattern) { route, (name, value) -> route.replace("{$name}", value) }

    @Test
    fun builtRoutesMatchTheirPatterns() {
        // fill replaces each named placeholder, e.g. {kitId} with k1. A placeholder with no pair
        // is left in place, and then the comparison fails.
        assertEquals(fill(InstrumentDestinations.PLAY_KIT, "kitId" to "k1", "kitType" to "DEFAULT"),
            InstrumentDestinations.playKitRoute("k1", "DEFAULT"))
        assertEquals(fill(InstrumentDestinations.RECORDING_DONE, "projectId" to "p1"),
            InstrumentDestinations.recordingDoneRoute("p1"))
        // Without the flag, editKitRoute fills refreshAfter with false.
        assertEquals(fill(InstrumentDestinations.EDIT_KIT, "kitId" to "k1", "refreshAfter" to "false"),
            InstrumentDestinations.editKitRoute("k1"))
        assertEquals(fill(InstrumentDestinations.KIT_CENTER, "tabIndex" to "2"),
            InstrumentDestinations.kitCenterRoute(2))
        assertEquals(fill(InstrumentDestinations.PREMIUM, "origin" to "side_menu"),
            InstrumentDestinations.premiumRoute("side_menu"))
    }

    @Test
    fun optionalArgumentsAreLeftOutOrDefaulted() {
        // With no kitId, the edit route keeps only its query, and premium's origin defaults to
        // unknown.
        assertEquals("edit_kit?refreshAfter=false", InstrumentDestinations.editKitRoute())
        assertEquals(InstrumentDestinations.KIT_CENTER_BASE, InstrumentDestinations.kitCenterRoute())
        assertEquals("premium?origin=unknown", InstrumentDestinations.premiumRoute())
    }
}

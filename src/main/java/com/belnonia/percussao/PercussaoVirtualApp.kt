package com.belnonia.percussao

import androidx.compose.runtime.Composable
import com.belnonia.instrument.InstrumentRoot
import com.belnonia.instrument.core.config.InstrumentConfig

/** The app's root composable, set by MainActivity: the shared instrument app with Percussão Virtual's config. */
@Composable
fun PercussaoVirtualApp(config: InstrumentConfig) {
    InstrumentRoot(config)
}

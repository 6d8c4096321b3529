/*
 * A DisposableEffectResult whose dispose does nothing.
 */
package com.belnonia.instrument.features.community

import androidx.compose.runtime.DisposableEffectResult

class KitDetailDisposeHandle : DisposableEffectResult {
    override fun dispose() {}
}

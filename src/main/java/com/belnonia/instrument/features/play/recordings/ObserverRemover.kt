/*
 * Undoes a lifecycle observer registration: returned from a disposable effect, its dispose removes
 * the observer from the owner's lifecycle.
 */
package com.belnonia.instrument.features.play.recordings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverRemover(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
): DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

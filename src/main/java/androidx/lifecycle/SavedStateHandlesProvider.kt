/*
 * Saves and restores the bundles of the SavedStateHandles kept in a SavedStateHandlesVM. b()
 * merges the state restored from the registry once, and saveState() writes any restored state
 * still waiting, then each handle's current state under its key.
 */
package androidx.lifecycle

import android.os.Bundle

import savedstate.StateProvider
import savedstate.StateRegistry

/**
 * Provides restoration of all [SavedStateHandle] instances associated
 * with the [ViewModelStoreOwner] scope.
 */
class SavedStateHandlesProvider(
    @JvmField val a: StateRegistry,
    owner: ViewModelStoreOwner
) : StateProvider {
    /**
     * True once b() has merged the restored state; saveState() clears it, so the next b() merges
     * again.
     */
    @JvmField var b = false

    /**
     * Restored bundles not yet taken by a handle. saveState() copies them first, so a live handle
     * with the same key overwrites them.
     */
    @JvmField var c: Bundle? = null

    @JvmField val d: Lazy<Any?> = lazy(q0_2(owner, 0))

    override fun saveState(): Bundle {
        val outBundle = Bundle()
        c?.let {
            outBundle.putAll(it)
        }
        val stateIterator = (d.value as SavedStateHandlesVM).a.entries
            .iterator()
        while (stateIterator.hasNext()) {
            val (key, value) = stateIterator.next()
            val savedState = (value).e.saveState()
            if (savedState != Bundle.EMPTY) {
                outBundle.putBundle(key, savedState)
            }
        }
        b = false
        return outBundle
    }

    /**
     * Restores the saved state.
     */
    fun b() {
        if (b) {
            return
        }
        val restoredState = a.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider")

        // Merge the restored state with any manually restored state
        val mergedState = Bundle()
        this.c?.let { mergedState.putAll(it) }
        restoredState?.let { mergedState.putAll(it) }
        this.c = mergedState
        b = true
        // Pre-emptively instantiate the ViewModel.
        d.value
    }
}

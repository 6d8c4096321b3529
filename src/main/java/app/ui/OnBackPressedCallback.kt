/*
 * Abstract back-press handler with a mutable enabled flag, an optional enabled-change listener and
 * copy-on-write cancellation handles.
 */
package app.ui

import java.util.concurrent.CopyOnWriteArrayList

abstract class OnBackPressedCallback(enabled: Boolean) {
    var enabled: Boolean = enabled
    var onEnabledChanged: (() -> Unit)? = null
    abstract fun handleOnBackPressed()
    val cancellables = CopyOnWriteArrayList<OnBackPressedCancellable>()
}

package app.ui

// Removes the callback from the dispatcher, drops this handle from the
// callback, then runs and clears the callback's enabled-change listener.
class OnBackPressedCancellable internal constructor(
    private val dispatcher: OnBackPressedDispatcher,
    private val callback: OnBackPressedCallback,
) : Cancellable {
    override fun cancel() {
        dispatcher.callbacks -= callback
        // The current callback is cleared only when it is this one, so cancelling another callback
        // leaves the active one in place.
        if (dispatcher.onBackPressedCallback == callback) {
            dispatcher.onBackPressedCallback = null
        }
        callback.cancellables -= this@OnBackPressedCancellable
        callback.onEnabledChanged?.invoke()
        callback.onEnabledChanged = null
    }
}

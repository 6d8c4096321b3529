package app.ui

// Dispatcher actions, chosen by kind.
internal class DispatcherAction(
    private val target: OnBackPressedDispatcher,
    private val kind: Int,
) : () -> Unit {
    /**
     * Any kind other than 1 forwards to onBackPressed, just as kind 0 does.
     */
    override fun invoke() {
        when (kind) {
            // kind 0: delegating callback forwards to onBackPressed().
            0 -> target.onBackPressed()
            // kind 1: looks up the last enabled callback while none is set
            // (result unused), then clears the current callback.
            1 -> {
                if (target.onBackPressedCallback == null) {
                    target.callbacks.lastOrNull { it.enabled }
                }
                // This runs whatever the lookup found, so no callback is current until something
                // sets one again.
                target.onBackPressedCallback = null
            }
            else -> target.onBackPressed()
        }
    }
}

package app.ui

// Back-event handlers of a dispatcher, chosen by kind.
internal class EnabledCallbackUpdater(
    private val target: OnBackPressedDispatcher,
    private val kind: Int,
) : (BackEvent) -> Unit {
    /**
     * The event is ignored, and only kind decides what happens.
     */
    override fun invoke(event: BackEvent) {
        when (kind) {
            // kind 0: full scan; reassign onBackPressedCallback.
            0 -> {
                // The last enabled entry in callbacks wins. The result is null when the list is
                // empty or nothing is enabled.
                target.onBackPressedCallback =
                    target.callbacks.lastOrNull { it.enabled }
            }
            // kind 1: looks up the last enabled callback while none is set;
            // the result is unused.
            else -> {
                if (target.onBackPressedCallback == null) {
                    target.callbacks.lastOrNull { it.enabled }
                }
            }
        }
    }
}

/*
 * Invoking this calls the owner dispatcher's updateEnabledCallbacks; both kind branches make the
 * same call, so kind changes nothing.
 */
package app.ui

// Bound reference to the dispatcher's updateEnabledCallbacks.
internal class DispatcherReference(
    private val owner: OnBackPressedDispatcher,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> owner.updateEnabledCallbacks()
            else -> owner.updateEnabledCallbacks()
        }
    }
}

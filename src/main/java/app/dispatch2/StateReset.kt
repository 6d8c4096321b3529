package app.dispatch2

import options.OptionsBuilder

// Option-setting callbacks chosen by kind; kind 0 does nothing.
internal class StateReset(
    private val kind: Int,
) : (OptionsBuilder) -> Unit {
    override fun invoke(builder: OptionsBuilder) {
        // Kind 0 leaves the builder exactly as it was given, and any other kind sets both options.
        when (kind) {
            0 -> Unit
            // kind 1: ignoreUnknown = true; encodeDefaults = false.
            else -> {
                builder.ignoreUnknown = true
                builder.encodeDefaults = false
            }
        }
    }
    /**
     * Shared instances, so callers reuse these rather than creating one per use.
     */
    companion object {
        val RESET_INSTANCE = StateReset(0)
        val RESET_INSTANCE_ALT = StateReset(1)
    }
}

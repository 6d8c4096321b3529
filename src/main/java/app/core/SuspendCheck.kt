/*
 * Runs one of two suspend reads of a Retrier, chosen by kind. Each read tags its outcome with a
 * counter, taken from the emitter when flag is true. Kind 0 turns any error from create into a
 * ReadFailure and pairs the outcome with flag; other kinds snapshot readValue().
 */
package app.core

class SuspendCheck(
    val emitter: Retrier,
    val value: Int,
    val kind: Int,
) : suspend (Boolean) -> Any? {

    override suspend fun invoke(flag: Boolean): Any? {
        return when (kind) {
            0 -> {
                val result: ReadResult = try {
                    Retrier.create(emitter, flag)
                } catch (e: Throwable) {
                    // Without the flag the stored value stands in for the current counter.
                    val counter = if (flag) emitter.counterSource().current() else value
                    ReadFailure(counter, e)
                }
                Pair(result, flag)
            }
            else -> {
                val data = emitter.readValue()
                val counter = if (flag) emitter.counterSource().current() else value
                // A null value hashes to 0.
                ValueSnapshot(data, data?.hashCode() ?: 0, counter)
            }
        }
    }
}

/*
 * Key function that ignores its item and always returns null.
 */
package com.belnonia.instrument.shared

internal object KitsGridDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Nothing? = null
}

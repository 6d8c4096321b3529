/*
 * A key function that returns null for every item.
 */
package com.belnonia.instrument.features.profile

private object ProfileContentGridNullKey : Function1<Any, Nothing?> {
    override fun invoke(it: Any): Nothing? = null
}

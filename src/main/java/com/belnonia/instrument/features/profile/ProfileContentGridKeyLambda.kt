/*
 * Maps a list index to the key that the given function derives from that item.
 */
package com.belnonia.instrument.features.profile

private class ProfileContentGridKeyLambda(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}

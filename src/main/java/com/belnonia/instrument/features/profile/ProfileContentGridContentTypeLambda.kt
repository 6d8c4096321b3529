/*
 * Adapts a per-item content-type function to take a list index, looking the item up first.
 */
package com.belnonia.instrument.features.profile

private class ProfileContentGridContentTypeLambda(
    private val contentType: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = contentType(items[index])
}

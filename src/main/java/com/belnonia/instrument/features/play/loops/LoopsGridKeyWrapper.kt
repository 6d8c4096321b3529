package com.belnonia.instrument.features.play.loops

/**
 * Key function that maps a grid index to the key of the item at that index.
 */
@Suppress("RedundantLambdaOrAnonymousObject")
class LoopsGridKeyWrapper(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    /**
     * index must lie within items, or this throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

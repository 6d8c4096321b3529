package com.belnonia.instrument.features.play.loops

/**
 * ContentType function that maps an index to the content type of the item at that index.
 */
@Suppress("RedundantLambdaOrAnonymousObject")
class LoopsGridContentTypeWrapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws instead of returning a content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

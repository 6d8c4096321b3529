package com.belnonia.instrument.features.play.loops

/**
 * Default content type for grid items: none for every item.
 */
@Suppress("RedundantLambdaOrAnonymousObject")
object LoopsGridNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        // Gives null for every item, whatever its type.
        return null
    }
}

package com.belnonia.instrument.features.play.loops

/**
 * Span function that maps (scope, index) to the span of the item at that index.
 */
@Suppress("RedundantLambdaOrAnonymousObject")
class LoopsGridSpanWrapper(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Any?) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<*>
) : Function2<androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, androidx.compose.foundation.lazy.grid.GridItemSpan> {
    /**
     * Looks the item up by index and hands it to span with the scope unchanged; index must lie
     * within items.
     */
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        index: Int
    ): androidx.compose.foundation.lazy.grid.GridItemSpan =
        span(scope, items[index])
}

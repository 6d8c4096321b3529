/*
 * Adapts a per-item span function to the grid's index-based span callback by fetching items[index]
 * and forwarding it together with the span scope.
 */
package com.belnonia.instrument.features.create.edit

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class PresetItemSpanLookup(
    private val span: (LazyGridItemSpanScope, PresetSound) -> GridItemSpan,
    private val items: List<PresetSound>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        spanScope: LazyGridItemSpanScope,
        index: Int,
    ) : GridItemSpan = span(spanScope, items[index])
}

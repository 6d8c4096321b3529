/*
 * Adapts a per-kit span lambda to the grid's index-based span callback by looking up items[index]
 * and calling the lambda with the scope.
 */
package com.belnonia.instrument.shared

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.belnonia.instrument.features.play.Kit

internal class KitsGridSpanAdapter(
    private val span: LazyGridItemSpanScope.(Kit) -> GridItemSpan,
    private val items: List<Kit>
) {
    operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}

/*
 * Adapts a per-item span function to take an index, passing the grid span scope through unchanged.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan

private class ProfileContentGridSpanLambda(
    private val span: Function2<androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Any, GridItemSpan>,
    private val items: List<Any>
) : Function2<androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The index must be within items, or the list lookup fails.
     */
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}

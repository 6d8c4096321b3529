/*
 * Renders the item at a given grid index with a per-item composable, ignoring the grid item scope.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.runtime.Composable

private class ProfileContentGridItemLambda(
    private val items: List<Any>,
    private val itemContent: @Composable (Any) -> Unit
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, index: Int) {
        itemContent(items[index])
    }
}

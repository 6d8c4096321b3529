/*
 * Keeps fixed pieces of the community feed UI as top-level composable lambda values, so the same
 * instance is reused each time a screen passes one into a slot: a floating-button icon, a profile
 * search button's row content, and a loading spinner for a staggered grid item. None reads state
 * or parameters, so each draws the same way every time.
 */
package com.belnonia.instrument.features.community

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val createPostFabIcon: @Composable () -> Unit = { Icon(
        Icons.Default.Add, contentDescription = "Criar postagem") }

/**
 * Runs in the button's RowScope, so icon, 8 dp gap and label line up horizontally; the null
 * description marks the icon as decorative, leaving "Buscar perfis" as the announced text.
 */
internal val searchProfilesButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Search, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Buscar perfis") }

/**
 * Its LazyStaggeredGridItemScope receiver lets it be used only as a staggered grid item's content;
 * fillMaxWidth lets Alignment.Center put the spinner in the middle of the item's width.
 */
internal val loadingMoreItem: @Composable LazyStaggeredGridItemScope.() -> Unit = { Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) { CircularProgressIndicator() } }

/*
 * Stateless composables for a profile search screen: a centered progress spinner for a lazy grid
 * cell, plus back, search and clear icons and a hint text. None takes parameters or holds state,
 * so a caller can drop each into a slot, such as a top bar or a text field, in any order.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.unit.dp

@androidx.compose.runtime.Composable
fun androidx.compose.foundation.lazy.grid.LazyGridItemScope.loadingIndicatorItem() {
    // The Box fills the cell's width with 16dp padding, so the spinner sits centred across the
    // full row.
    androidx.compose.foundation.layout.Box(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = androidx.compose.ui.Alignment.Center
    ) {
        androidx.compose.material3.CircularProgressIndicator()
    }
}

@androidx.compose.runtime.Composable
fun backIcon() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Voltar",
    )
}

@androidx.compose.runtime.Composable
fun searchIcon() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Search,
        contentDescription = "Buscar",
    )
}

@androidx.compose.runtime.Composable
fun searchHint() {
    androidx.compose.material3.Text(text = "Buscar por nome ou bio")
}

@androidx.compose.runtime.Composable
fun clearIcon() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Clear,
        contentDescription = "Limpar",
    )
}

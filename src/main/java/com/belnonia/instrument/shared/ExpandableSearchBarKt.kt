package com.belnonia.instrument.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.belnonia.instrument.R

@Composable
fun searchIconInBar() {
    // A null content description marks this icon as decorative.
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
}

@Composable
fun clearIconInBar() {
    Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.action_clear))
}

@Composable
fun filterIconInBar() {
    Icon(imageVector = Icons.Default.FilterList, contentDescription = stringResource(R.string.filter_content))
}

@Composable
fun filterIconInBarActive() {
    // Same glyph as filterIconInBar, tinted with the theme's primary color to mark the filter as
    // active; its null description means accessibility services skip it.
    Icon(imageVector = Icons.Default.FilterList, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
}

@Composable
fun sortIconInBar() {
    Icon(imageVector = Icons.Default.Sort, contentDescription = stringResource(R.string.sort_content))
}

@Composable
fun sortIconInBarActive() {
    // Primary tint marks sorting as active; unlike sortIconInBar it has no content description.
    Icon(imageVector = Icons.Default.Sort, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
}

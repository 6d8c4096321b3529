/*
 * Icon helpers and an expandable search bar. The bar shows either a tonal search button or a
 * single-line text field. The caller owns the query text; the bar only keeps a saved `expanded`
 * flag. The field shows while that flag is set or the query has text.
 */
package com.belnonia.instrument.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource

import com.belnonia.instrument.R
import com.belnonia.instrument.core.ui.banner.LocalBannerDimensions

/**
 * Has no content description because it only appears as the field's leading icon, next to the
 * placeholder.
 */
@Composable
fun searchIconInBar() {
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

/**
 * The active filter and sort variants differ from the plain ones only by the primary tint and a
 * null description.
 */
@Composable
fun filterIconInBarActive() {
    Icon(imageVector = Icons.Default.FilterList, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
}

@Composable
fun sortIconInBar() {
    Icon(imageVector = Icons.Default.Sort, contentDescription = stringResource(R.string.sort_content))
}

@Composable
fun sortIconInBarActive() {
    Icon(imageVector = Icons.Default.Sort, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
}

/**
 * A search button that opens into a search field; clearing the field closes it again. [query] and
 * [onQueryChange] hold the text; an open bar stays open while it has text.
 */
@Composable
fun ExpandableSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String? = null,
    modifier: Modifier = Modifier,
) {
    // Starts open when the bar is created with existing text. `rememberSaveable` keeps the flag
    // across recreation of the screen.
    var expanded by rememberSaveable { mutableStateOf(query.isNotEmpty()) }
    // Kept clear of the banner at the top-end corner.
    val bannerWidth = LocalBannerDimensions.current.width
    // The end padding grows with the banner width. For example, a 48.dp banner gives 16 + 48 =
    // 64.dp at the end.
    Box(modifier = modifier.padding(start = 16.dp, end = 16.dp + bannerWidth), contentAlignment = Alignment.TopStart) {
        // Either condition opens the field. Text supplied by the caller opens it even while
        // `expanded` is false. Deleting text by typing leaves `expanded` true, so only the clear
        // button collapses it.
        if (expanded || query.isNotEmpty()) {
            // The clear button collapses the bar only if the caller passes the emptied query back.
            // While `query` still has text, the second condition keeps the field shown.
            TextField(
                value = query,
                onValueChange = onQueryChange,
                placeholder = { Text(placeholder ?: stringResource(R.string.search_kits)) },
                leadingIcon = { searchIconInBar() },
                trailingIcon = {
                    IconButton(onClick = {
                        onQueryChange("")
                        expanded = false
                    }) { clearIconInBar() }
                },
                singleLine = true,
                shape = MaterialTheme.shapes.extraLarge,
                colors = TextFieldDefaults.colors(focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent),
                modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth(),
            )
        } else {
            FilledTonalIconButton(onClick = { expanded = true }) {
                // Uses the same text as the placeholder, so the collapsed button and the open
                // field describe the same action.
                Icon(imageVector = Icons.Default.Search, contentDescription = placeholder ?: stringResource(R.string.search_kits))
            }
        }
    }
}

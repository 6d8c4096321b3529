/*
 * Renders a Material add icon with a localized content description.
 */
package com.belnonia.instrument.features.create

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.belnonia.instrument.R

@Composable
private fun addIconContent() {
    // The string becomes the content description that screen readers announce.
    Icon(Icons.Default.Add, stringResource(R.string.create_new_kit))
}

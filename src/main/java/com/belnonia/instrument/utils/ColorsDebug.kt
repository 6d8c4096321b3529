/*
 * Lists the active MaterialTheme colour scheme as a lazy column of name and colour pairs, each
 * drawn as a bordered 40dp swatch beside its label. The list is rebuilt from the current scheme on
 * every composition, so it follows theme changes. Entries keep the order written here.
 */
package com.belnonia.instrument.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp

/**
 * Debug screen (route "debug_colors"): every colour of the current MaterialTheme colour scheme,
 * as a swatch with its name and ARGB value.
 */
@Composable
fun ColorsDebug() {
    val cs = MaterialTheme.colorScheme
    // Each label is a literal string paired with its property; a scheme colour shows only if it
    // has an entry here.
    val colors = listOf(
        "primary" to cs.primary, "onPrimary" to cs.onPrimary,
        "primaryContainer" to cs.primaryContainer, "onPrimaryContainer" to cs.onPrimaryContainer,
        "inversePrimary" to cs.inversePrimary,
        "secondary" to cs.secondary, "onSecondary" to cs.onSecondary,
        "secondaryContainer" to cs.secondaryContainer, "onSecondaryContainer" to cs.onSecondaryContainer,
        "tertiary" to cs.tertiary, "onTertiary" to cs.onTertiary,
        "tertiaryContainer" to cs.tertiaryContainer, "onTertiaryContainer" to cs.onTertiaryContainer,
        "background" to cs.background, "onBackground" to cs.onBackground,
        "surface" to cs.surface, "onSurface" to cs.onSurface,
        "surfaceVariant" to cs.surfaceVariant, "onSurfaceVariant" to cs.onSurfaceVariant,
        "surfaceTint" to cs.surfaceTint, "inverseSurface" to cs.inverseSurface, "inverseOnSurface" to cs.inverseOnSurface,
        "error" to cs.error, "onError" to cs.onError,
        "errorContainer" to cs.errorContainer, "onErrorContainer" to cs.onErrorContainer,
        "outline" to cs.outline, "outlineVariant" to cs.outlineVariant, "scrim" to cs.scrim,
    )
    // Padding comes after background, so the background fills the whole column and the rows sit
    // inset by 16dp.
    LazyColumn(modifier = Modifier.fillMaxSize().background(cs.background).padding(16.dp)) {
        items(colors) { (name, color) ->
            Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // The outline border keeps a swatch visible when its colour matches the
                // background.
                Box(Modifier.size(40.dp).background(color).border(1.dp, cs.outline))
                Spacer(Modifier.width(12.dp))
                // %08X prints the ARGB Int as eight uppercase hex digits, alpha first. For
                // example, opaque black (toArgb 0xFF000000, a negative Int) prints as #FF000000.
                Text("$name  #%08X".format(color.toArgb()), color = cs.onBackground)
            }
        }
    }
}

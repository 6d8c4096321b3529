package com.belnonia.instrument.core.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Material 3 theme of the app in the chosen [colorTheme]. Every theme is light, so the dark
 * onSurfaceVariant stays readable under the white icons of selected menu items.
 */
@Composable
fun InstrumentTheme(colorTheme: ColorTheme, content: @Composable () -> Unit) {
    val colorScheme = remember(colorTheme) {
        lightColorScheme(
            primary = colorTheme.primary,
            onPrimary = Color.White,
            primaryContainer = colorTheme.primaryContainer,
            onPrimaryContainer = Color(0xFF1B1B1B),
            secondary = colorTheme.secondary,
            onSecondary = Color.White,
            secondaryContainer = colorTheme.primaryContainer,
            background = Color(0xFFFAFAFA),
            surface = Color(0xFFFFFFFF),
            surfaceVariant = Color(0xFFE4E7E6),
            onSurfaceVariant = Color(0xFF3F4947),
            outline = Color(0xFF6F7977),
            error = Color(0xFFBA1A1A),
        )
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}

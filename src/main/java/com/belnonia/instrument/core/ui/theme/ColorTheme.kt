package com.belnonia.instrument.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's colour themes. SettingsRepository stores the constant's name; only TEAL_PRODUCTION is
 * open to free users.
 */
enum class ColorTheme(
    val isPremiumOnly: Boolean,
    val primary: Color,
    val primaryContainer: Color,
    val secondary: Color,
) {
    TEAL_PRODUCTION(false, Color(0xFF00695C), Color(0xFFB2DFDB), Color(0xFF4A635F)),
    INDIGO(true, Color(0xFF3949AB), Color(0xFFDDE1FF), Color(0xFF5B5D72)),
    CRIMSON(true, Color(0xFFB71C1C), Color(0xFFFFDAD5), Color(0xFF775652)),
    AMBER(true, Color(0xFF8D5B00), Color(0xFFFFDDB3), Color(0xFF6F5B40));

    companion object {
        /** An unknown or outdated stored name falls back to TEAL_PRODUCTION. */
        fun fromString(name: String): ColorTheme = entries.firstOrNull { it.name == name } ?: TEAL_PRODUCTION
    }
}

package com.belnonia.instrument.features.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The social links a profile can show, stored in profiles.social_links under [key]. A link field starts with
 * [baseUrl] and the user adds the handle; a link that is only the base URL is not saved. The website has no base.
 */
enum class SocialPlatform(val key: String, val label: String, val baseUrl: String, val icon: ImageVector) {
    INSTAGRAM("instagram", "Instagram", "https://instagram.com/", Icons.Filled.PhotoCamera),
    TIKTOK("tiktok", "TikTok", "https://tiktok.com/@", Icons.Filled.MusicNote),
    YOUTUBE("youtube", "YouTube", "https://youtube.com/@", Icons.Filled.PlayCircle),
    SPOTIFY("spotify", "Spotify", "https://open.spotify.com/artist/", Icons.Filled.LibraryMusic),
    WEBSITE("website", "Site", "", Icons.Filled.Language);

    companion object {
        fun fromKey(key: String): SocialPlatform? = entries.firstOrNull { it.key == key }
    }
}

/*
 * Draws an 80 dp wide, full-height navigation rail with three route items at the top and a
 * settings circle plus a premium item at the bottom. The caller passes the current route, and each
 * item decides on its own whether to highlight. A highlighted item gets an onSurfaceVariant
 * background with a white icon. The three route items send their own route string through
 * onNavigate, while settings and premium use their own callbacks and never call onNavigate.
 */
package com.belnonia.instrument.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belnonia.instrument.R

@Composable
fun SideMenu(
    selectedRoute: String?,
    onNavigate: (String) -> Unit,
    onSettingsClick: () -> Unit,
    onPremiumClick: () -> Unit
) {
    // Padding for the display cutout is applied after the background, so the rail colour still
    // fills the cutout area while the icons stay clear of it.
    Column(
        modifier = Modifier
            .width(80.dp)
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .windowInsetsPadding(WindowInsets.displayCutout),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        // Principais
        MenuItem(
            label = stringResource(R.string.nav_play),
            route = "kit_center",
            selectedRoute = selectedRoute,
            onClick = { onNavigate("kit_center") },
            icon = Icons.Default.PlayArrow
        )

        // The alias makes this item also highlight when selectedRoute is exactly "perfil", even
        // though clicking it navigates to "criar".
        MenuItem(
            label = stringResource(R.string.nav_create),
            route = "criar",
            selectedRoute = selectedRoute,
            onClick = { onNavigate("criar") },
            icon = Icons.Default.Person,
            aliases = listOf("perfil")
        )

        MenuItem(
            label = stringResource(R.string.nav_community),
            route = "comunidade",
            selectedRoute = selectedRoute,
            onClick = { onNavigate("comunidade") },
            icon = Icons.Default.Groups
        )

        // The weighted spacer takes all leftover column height and pushes settings and premium to
        // the bottom. If the items fill the height, it shrinks to zero.
        Spacer(modifier = Modifier.weight(1f))

        // Configurações (Círculo Destacado)
        val isSettingsSelected = selectedRoute == "settings"
        // Settings highlights only on an exact "settings" match, unlike MenuItem's substring test.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(if (isSettingsSelected) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.surfaceVariant)
                .clickable { onSettingsClick() },
            contentAlignment = Alignment.Center
        ) {
            // The white tint on the selected state contrasts with the onSurfaceVariant circle
            // behind it.
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = stringResource(R.string.settings),
                modifier = Modifier.size(24.dp),
                tint = if (isSettingsSelected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Premium
        PremiumMenuItem(
            label = stringResource(R.string.premium),
            route = "premium?origin={origin}",
            selectedRoute = selectedRoute,
            onClick = { onPremiumClick() }
        )

        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Shared layout for the three main route items. Selection is derived from selectedRoute on each
 * recomposition; no state is kept here.
 */
@Composable
private fun MenuItem(
    label: String,
    route: String,
    selectedRoute: String?,
    onClick: () -> Unit,
    icon: ImageVector,
    aliases: List<String> = emptyList()
) {
    // This is a substring test, so "kit_center/5" selects kit_center, and any route containing
    // "criar" selects the create item. A null selectedRoute gives false on both sides, because the
    // alias list holds no nulls.
    val isSelected = selectedRoute?.contains(route) == true || aliases.contains(selectedRoute)
    val bgColor = if (isSelected) MaterialTheme.colorScheme.onSurfaceVariant else Color.Transparent

    // Modifier order matters here. The outer padding sits outside the clip, leaving a gap around
    // the highlight. The clickable comes after the clip, so the ripple stays rounded. The inner 12
    // dp padding is inside the clickable and enlarges the touch area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bgColor)
            .clickable { onClick() }
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The label is used only as the accessibility description; no text is drawn.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(24.dp),
            tint = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun PremiumMenuItem(
    label: String,
    route: String,
    selectedRoute: String?,
    onClick: () -> Unit
) {
    // This is exact equality against the literal pattern, braces included. So
    // "premium?origin=home" would not highlight this item.
    val isSelected = selectedRoute == route
    val bgColor = if (isSelected) MaterialTheme.colorScheme.onSurfaceVariant else Color.Transparent

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bgColor)
            .clickable { onClick() }
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Unlike the other items, the icon keeps the same colours whether selected or not; only
        // the background changes.
        Icon(
            painter = painterResource(id = R.drawable.crown),
            contentDescription = label,
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified // Mantém as cores originais do ícone
        )
    }
}

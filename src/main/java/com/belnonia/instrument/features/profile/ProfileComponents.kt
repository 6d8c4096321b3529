/*
 * Shared building blocks for the profile pages: a list layout with a back button, the header with
 * avatar, counts, links, actions and pager tabs, and grids and cards for published kits and
 * recordings. The header only reads its pager state and asks scrollHeaderToPage to move it, so the
 * pager and the coroutine scope belong to the caller. ProfileContentGrid switches between an empty
 * message and a two-column grid. The kit and recording cards share CardTexts for their title and
 * description.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedRecording
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A profile page: one scrolling list (header, then the pager) with a back button over its top-start corner.
 */
@Composable
fun ProfileScreenLayout(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    listContent: LazyListScope.() -> Unit,
) {
    Box(modifier.fillMaxSize()) {
        // Drawn first so the back button, declared after it in the Box, sits on top and stays
        // fixed at the corner while the list scrolls beneath it.
        LazyColumn(Modifier.fillMaxSize(), content = listContent)
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart).padding(4.dp)) { backIcon() }
    }
}

/**
 * Avatar, name, bio, follower counts, social links, the caller's actions (follow, edit...) and the tabs that
 * turn [pagerState]'s pages. The avatar is clickable only when [onAvatarClick] is given.
 */
@Composable
fun ProfileHeaderCard(
    avatarUrl: String?,
    displayName: String,
    bio: String?,
    followersCount: Int,
    followingCount: Int,
    pagerState: PagerState,
    tabTitles: List<String>,
    coroutineScope: CoroutineScope,
    socialLinks: Map<String, String>,
    onAvatarClick: (() -> Unit)?,
    actionContent: @Composable () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // At 96dp the fallback letter comes out at 38.4sp through ProfileAvatar's size / 2.5 rule.
        ProfileAvatar(avatarUrl, displayName, 96.dp, onAvatarClick)
        Text(displayName, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // A null, empty or whitespace-only bio adds no Text at all, so the column's 8dp spacing
        // leaves no blank gap for it.
        if (!bio.isNullOrBlank()) {
            Text(bio, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(horizontal = 24.dp))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
            ProfileCount(followersCount, "Seguidores")
            ProfileCount(followingCount, "Seguindo")
        }
        // An empty map skips the row entirely rather than laying out an empty Row.
        if (socialLinks.isNotEmpty()) SocialLinksRow(socialLinks)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            actionContent()
        }
        // The selected tab follows pagerState.currentPage, so a swipe of the pager moves the
        // indicator just as a tab tap does.
        TabRow(selectedTabIndex = pagerState.currentPage) {
            // Each tab's index is the page it asks for. The click launches scrollHeaderToPage in
            // the caller's scope because the click handler itself cannot suspend.
            tabTitles.forEachIndexed { index, title ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = { coroutineScope.launch { scrollHeaderToPage(pagerState, index) } },
                    text = { Text(title) },
                )
            }
        }
    }
}

/**
 * A count over its label, e.g. 120 over Seguidores. The number is printed as is, without
 * abbreviation.
 */
@Composable
private fun ProfileCount(count: Int, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(count.toString(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * One chip per stored link, named after its platform (or its key, for a platform the app doesn't know); a tap
 * opens the link.
 */
@Composable
private fun SocialLinksRow(socialLinks: Map<String, String>) {
    val uriHandler = LocalUriHandler.current
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Chips follow the map's iteration order. Keys that SocialPlatform.fromKey does not match
        // still get a chip, with the generic link icon.
        socialLinks.forEach { (key, url) ->
            val platform = SocialPlatform.fromKey(key)
            AssistChip(
                onClick = {
                    // A link the device has no app for is logged and ignored.
                    try { uriHandler.openUri(url) } catch (e: Exception) { Log.w("ProfileComponents", "Link não abriu: $url", e) }
                },
                label = { Text(platform?.label ?: key) },
                leadingIcon = { Icon(platform?.icon ?: Icons.Filled.Link, null, Modifier.size(18.dp)) },
            )
        }
    }
}

/**
 * The avatar image in a circle, or the name's first letter when there is no image.
 */
@Composable
internal fun ProfileAvatar(avatarUrl: String?, displayName: String, size: Dp, onClick: (() -> Unit)? = null) {
    // Size, clip and background come before clickable, so the touch area and its ripple are
    // limited to the clipped circle.
    val modifier = Modifier.size(size).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer)
        .let { if (onClick != null) it.clickable(onClick = onClick) else it }
    Box(modifier, contentAlignment = Alignment.Center) {
        // Only a null URL switches to the letter. A non-null URL that fails to load is left to
        // AsyncImage, with the primaryContainer background behind it.
        if (avatarUrl != null) {
            AsyncImage(avatarUrl, displayName, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // The letter's size follows the avatar's. An empty name gives an empty string from
            // take(1), so the circle stays blank.
            Text(displayName.take(1).uppercase(), fontSize = (size.value / 2.5f).sp, color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
}

/**
 * A two-column grid of [items], or [emoji] over [text] when there are none.
 */
@Composable
fun <T> ProfileContentGrid(
    items: List<T>,
    emoji: String,
    text: String,
    itemContent: @Composable (T) -> Unit,
) {
    // Only an empty list shows the emoji and text; the grid is not composed at all in that case.
    if (items.isEmpty()) {
        Column(
            Modifier.fillMaxWidth().padding(top = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(emoji, fontSize = 48.sp)
            Text(text, style = MaterialTheme.typography.bodyLarge)
        }
    } else {
        // Two fixed columns with 12dp gaps and 12dp outer padding, the same spacing
        // ProfileDiscoveryContent uses for its grid.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items have no key, so cards are identified by position and a reorder recomposes them
            // by index.
            items(items) { item -> itemContent(item) }
        }
    }
}

/**
 * A square preview over the kit's texts. onClick defaults to doing nothing, though the Card itself
 * stays clickable.
 */
@Composable
fun ProfileKitCard(kit: PublishedKit, onClick: () -> Unit = {}) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column {
            Box(
                Modifier.fillMaxWidth().aspectRatio(1f).background(MaterialTheme.colorScheme.secondaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                // Without a preview, the first character of the name stands in, left in its own
                // case, unlike ProfileAvatar, which uppercases it.
                if (kit.previewImageUrl != null) {
                    AsyncImage(kit.previewImageUrl, kit.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    Text(kit.name.take(1), fontSize = 32.sp)
                }
            }
            CardTexts(kit.name, kit.description)
        }
    }
}

/**
 * Every recording card shows the same 72dp waveform band instead of artwork, and the card takes no
 * click handler.
 */
@Composable
fun ProfileRecordingCard(recording: PublishedRecording) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column {
            Box(
                Modifier.fillMaxWidth().height(72.dp).background(MaterialTheme.colorScheme.tertiaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.GraphicEq, null, Modifier.size(36.dp), tint = MaterialTheme.colorScheme.onTertiaryContainer)
            }
            CardTexts(recording.title, recording.description)
        }
    }
}

/**
 * Shared by both cards: the title is cut to one line and the description to two, each ending in an
 * ellipsis when cut.
 */
@Composable
private fun CardTexts(title: String, description: String) {
    Column(Modifier.padding(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A blank description adds no second Text, leaving only the title under the image.
        if (description.isNotBlank()) {
            Text(description, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

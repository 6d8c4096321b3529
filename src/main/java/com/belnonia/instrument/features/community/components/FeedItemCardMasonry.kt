/*
 * Builds the feed card and the small pieces other community screens reuse: kit cover, author row,
 * like button and count button. FeedItemCardMasonry picks a header by item type. It then stacks
 * the title, the author and a row holding the like and comment counts. The liked state and the
 * in-flight flag come from parameters, while both counts are read from the item. LikeButton is a
 * CountButton whose icon, description and tint are chosen from the liked flag.
 */
package com.belnonia.instrument.features.community.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.belnonia.instrument.R
import com.belnonia.instrument.features.community.models.CommunityUser
import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType

/**
 * One feed card for a kit, recording or post: its cover (kit), a play mark (recording) or its text (post), the
 * title, the author (a tap opens their profile), and the like and comment counts. The like shows [isLiked] and
 * turns into a spinner while [isLiking].
 */
@Composable
fun FeedItemCardMasonry(
    item: FeedItem,
    onSelect: () -> Unit,
    onLike: () -> Unit,
    onComments: () -> Unit,
    onAuthorClick: (CommunityUser) -> Unit,
    isLiked: Boolean,
    isLiking: Boolean,
    modifier: Modifier = Modifier,
) {
    // The whole card reports onSelect. The author row and the buttons inside it take their own
    // taps.
    Card(onClick = onSelect, modifier = modifier) {
        Column {
            when (item.type) {
                // A kit header is 1.5 times as wide as it is tall, so a card 300 dp wide gets a
                // 200 dp cover. With no cover URL, a 48 dp note icon shows instead.
                FeedItemType.KIT -> KitCover(item.kit?.previewImageUrl, item.title, 48.dp, Modifier.fillMaxWidth().aspectRatio(1.5f))
                // A recording header is a 2:1 box with a play icon only; no audio is loaded here.
                FeedItemType.RECORDING -> Box(
                    Modifier.fillMaxWidth().aspectRatio(2f).background(MaterialTheme.colorScheme.secondaryContainer),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Filled.PlayCircle, null, Modifier.size(48.dp)) }
                // A post header is its description, cut to 8 lines with an ellipsis. A null
                // description shows empty text.
                FeedItemType.POST -> Text(
                    item.description.orEmpty(),
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 8,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp),
                )
            }
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                // Posts skip the title line, since their text already leads the card.
                if (item.type != FeedItemType.POST) {
                    Text(item.title.orEmpty(), style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
                AuthorRow(item.author, onAuthorClick)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // While isLiking, the heart is disabled and shows a spinner. The comment
                    // button is never in a loading state.
                    LikeButton(isLiked, item.likesCount, onLike, isLiking)
                    CountButton(Icons.Filled.Comment, stringResource(R.string.comments_title), item.commentsCount, onComments)
                }
            }
        }
    }
}

/** A kit's cover, cropped to fill [modifier]'s box, or a music note of [iconSize] when it has none. */
@Composable
internal fun KitCover(coverUrl: String?, name: String?, iconSize: Dp, modifier: Modifier) {
    // The surfaceVariant background fills the box while the image is absent.
    Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
        // Only a null URL switches to the icon. Any non-null URL, even an empty one, goes to
        // AsyncImage.
        if (coverUrl != null) {
            AsyncImage(coverUrl, name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(Icons.Filled.MusicNote, null, Modifier.size(iconSize))
        }
    }
}

/** The author's avatar (or a placeholder) and name; a tap reports the author. */
@Composable
internal fun AuthorRow(author: CommunityUser, onAuthorClick: (CommunityUser) -> Unit) {
    // Clip comes before clickable, so the touch ripple stays inside the small shape. Padding comes
    // after it, so the padded area is also tappable.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.clip(MaterialTheme.shapes.small).clickable { onAuthorClick(author) }.padding(vertical = 6.dp),
    ) {
        if (author.avatarUrl != null) {
            // The avatar is cropped to a 24 dp circle. With no avatar URL, a placeholder icon of
            // the same size shows.
            AsyncImage(author.avatarUrl, null, Modifier.size(24.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        } else {
            Icon(Icons.Filled.AccountCircle, null, Modifier.size(24.dp))
        }
        Spacer(Modifier.width(8.dp))
        // The display name is drawn in the primary colour, marking the row as a link to the
        // profile.
        Text(author.displayName, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
    }
}

/** The heart and the like count: filled and red once liked. */
@Composable
internal fun LikeButton(isLiked: Boolean, count: Int, onClick: () -> Unit, loading: Boolean = false) = CountButton(
    if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
    stringResource(if (isLiked) R.string.action_unlike else R.string.action_like),
    count, onClick, loading,
    tint = if (isLiked) Color.Red else LocalContentColor.current,
)

/** An icon button followed by its count; a spinner takes the icon's place while [loading]. */
@Composable
internal fun CountButton(
    icon: ImageVector,
    description: String,
    count: Int,
    onClick: () -> Unit,
    loading: Boolean = false,
    tint: Color = LocalContentColor.current,
) {
    // The count stays visible while loading; only the icon is swapped.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Disabled while loading, so repeated taps during a request are ignored.
        IconButton(onClick = onClick, enabled = !loading) {
            if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Icon(icon, description, tint = tint)
        }
        // The count is shown as a plain integer, so 1200 appears as "1200".
        Text(count.toString(), style = MaterialTheme.typography.labelMedium)
    }
}

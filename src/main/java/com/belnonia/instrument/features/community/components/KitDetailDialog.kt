/*
 * Shows one published kit in a modal dialog: a preview image, the name, an author chip and a
 * description sit in a scrolling area, with a fixed bar of actions below. KitDetailDialog reads
 * everything it shows from the PublishedKit and the two download flags. It only reports taps
 * through its callbacks, so the caller does the downloading, liking, commenting and dismissing,
 * and must pass new state back in before the screen changes. IconWithCount draws the bar's counted
 * buttons, and formatCount shortens their numbers. The preview at the end renders the dialog with
 * sample data and no images.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.belnonia.instrument.features.community.models.CommunityUser
import com.belnonia.instrument.features.community.models.PublishedKit

/**
 * Holds no state of its own: the like icon follows kit.isLiked and the download icon follows
 * isDownloaded, so a tap changes nothing on screen until the caller updates those inputs. The
 * modifier goes on the dialog's Surface, not on the Dialog window.
 */
@Composable
fun KitDetailDialog(
    kit: PublishedKit,
    onDismiss: () -> Unit,
    onMore: () -> Unit,
    onDownload: () -> Unit,
    onLike: () -> Unit,
    onShare: () -> Unit,
    onAuthorClick: (CommunityUser) -> Unit,
    onComment: () -> Unit,
    isDownloaded: Boolean = false,
    isDownloading: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // With the platform default width turned off, the Surface below sizes itself against the whole
    // window. So fillMaxWidth(0.9f) gives 90% of the screen width rather than being held to the
    // platform dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Created inside the dialog content, so the scroll position survives recompositions while
        // the dialog is shown and is discarded when the dialog leaves composition.
        val scrollState = rememberScrollState()

        // Height is capped at 90% of the screen height taken from the current configuration; on an
        // 800dp tall screen that is 720dp. Below the cap the surface is only as tall as its
        // content.
        Surface(
            modifier =
                modifier
                    .fillMaxWidth(0.9f)
                    .heightIn(
                        max =
                            (
                                LocalConfiguration.current.screenHeightDp
                                    .dp * 0.9f
                            ),
                    ),
            shape = RoundedCornerShape(24.dp),
            tonalElevation = 8.dp,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
            ) {
                // weight(1f, fill = false) lets this area take only the height its content needs,
                // up to what the cap leaves after the divider and action bar. Past that it
                // scrolls, so the action bar stays visible under long descriptions. The padding
                // sits inside the scroll and moves with the content.
                Column(
                    modifier =
                        Modifier
                            .weight(1f, fill = false)
                            .verticalScroll(scrollState)
                            .padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Image and text split the width equally because both children have weight 1f,
                    // with 24dp between them.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // aspectRatio(2f) makes the height half the width: in a 600dp row each
                        // half is (600 − 24) / 2 = 288dp, so the image box is 288 by 144dp.
                        // Clipping before the background rounds both the fill and the image drawn
                        // inside.
                        Box(
                            modifier =
                                Modifier
                                    .weight(1f)
                                    .aspectRatio(2f)
                                    .clip(RoundedCornerShape(20.dp))
                                    .background(MaterialTheme.colorScheme.surfaceVariant),
                            contentAlignment = Alignment.Center,
                        ) {
                            // A null URL shows a music-note placeholder on the surfaceVariant
                            // fill. A non-null one is loaded with Coil and cropped to fill the
                            // box.
                            if (kit.previewImageUrl != null) {
                                AsyncImage(
                                    model = kit.previewImageUrl,
                                    contentDescription = kit.name,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            } else {
                                Icon(
                                    Icons.Filled.MusicNote,
                                    null,
                                    modifier = Modifier.size(64.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }

                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                        ) {
                            // SpaceBetween pushes the close button to the right edge. The title
                            // wraps to at most two lines and ends in an ellipsis after that.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = kit.name,
                                    style = MaterialTheme.typography.headlineMedium,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // Uses the same callback as a back press or outside tap, which
                                // arrive through onDismissRequest.
                                IconButton(onClick = onDismiss) {
                                    Icon(
                                        Icons.Filled.Close,
                                        contentDescription = null,
                                    )
                                }
                            }
                            Spacer(Modifier.height(8.dp))
                            // Modifier order matters here. clip comes before clickable, so the
                            // press ripple has rounded corners. padding comes after it, so the 6dp
                            // around the avatar and name is part of the touch area. A tap passes
                            // kit.author to onAuthorClick.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier =
                                    Modifier
                                        .clip(RoundedCornerShape(12.dp))
                                        .clickable { onAuthorClick(kit.author) }
                                        .padding(6.dp),
                            ) {
                                // A 36dp circle. A null avatarUrl falls back to the generic
                                // account icon on the primaryContainer fill.
                                Box(
                                    modifier =
                                        Modifier
                                            .size(36.dp)
                                            .clip(CircleShape)
                                            .background(
                                                MaterialTheme.colorScheme.primaryContainer,
                                            ),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    if (kit.author.avatarUrl != null) {
                                        AsyncImage(
                                            model = kit.author.avatarUrl,
                                            contentDescription = null,
                                            modifier = Modifier.fillMaxSize(),
                                            contentScale = ContentScale.Crop,
                                        )
                                    } else {
                                        Icon(
                                            Icons.Filled.AccountCircle,
                                            null,
                                        )
                                    }
                                }
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = kit.author.displayName,
                                    style = MaterialTheme.typography.labelLarge,
                                    color = MaterialTheme.colorScheme.primary,
                                )
                            }
                            Spacer(Modifier.height(12.dp))
                            // isNotBlank skips both empty and whitespace-only descriptions, so no
                            // empty text block takes up space.
                            if (kit.description.isNotBlank()) {
                                Text(
                                    text = kit.description,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                    // Bottom space kept inside the scrolling area, so when scrolled to the end the
                    // last line of text does not sit on the divider.
                    Spacer(Modifier.height(24.dp))
                }
                Divider()
                // Outside the scroll, so this bar always stays visible below the divider.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon turns into a check once isDownloaded is true. While isDownloading
                    // is true a spinner replaces it, but onDownload stays attached, so taps still
                    // reach the caller.
                    IconWithCount(
                        vector = if (isDownloaded) Icons.Filled.Check else Icons.Filled.Add,
                        count = formatCount(kit.downloadsCount),
                        loading = isDownloading,
                        onClick = onDownload,
                    )
                    Spacer(Modifier.width(12.dp))
                    // A liked kit gets a filled red heart; otherwise the heart is outlined in the
                    // current content color.
                    IconWithCount(
                        vector = if (kit.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        count = formatCount(kit.likesCount),
                        tint = if (kit.isLiked) Color.Red else LocalContentColor.current,
                        onClick = onLike,
                    )
                    Spacer(Modifier.width(12.dp))
                    IconWithCount(
                        vector = Icons.Filled.Comment,
                        count = formatCount(kit.commentsCount),
                        onClick = onComment,
                    )
                    Spacer(Modifier.width(12.dp))
                    IconButton(onClick = onShare) {
                        Icon(Icons.Filled.Share, contentDescription = null)
                    }
                    // Takes all leftover width, pushing the More button to the right end of the
                    // bar.
                    Spacer(Modifier.weight(1f))
                    // RoundedCornerShape(50) is a percentage, which gives fully rounded ends.
                    Button(
                        onClick = onMore,
                        shape = RoundedCornerShape(50),
                    ) {
                        Icon(Icons.Filled.MoreVert, contentDescription = null)
                    }
                }
            }
        }
    }
}

/**
 * An icon button with a short count text to its right. The tint default reads LocalContentColor
 * where the call is made, so callers that leave out tint get the surrounding content color.
 */
@Composable
private fun IconWithCount(
    vector: ImageVector,
    count: String,
    tint: Color = LocalContentColor.current,
    loading: Boolean = false,
    onClick: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onClick) {
            // While loading, a 20dp spinner with a 2dp stroke is drawn in the button in place of
            // the icon, and neither the icon nor its tint is shown.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.Companion.size(20.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(vector, null, tint = tint)
            }
        }
        // The count is still shown while loading.
        Text(
            text = count,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Uses sample data with null image URLs, so both the music-note and account-icon fallbacks appear.
 * The download flags keep their defaults, so the add icon shows with no spinner. The counts read
 * 1.2K downloads, 567 likes and 89 comments.
 */
@Preview(showBackground = true)
@Composable
fun KitDetailDialogPreview() {
    KitDetailDialog(
        kit =
            PublishedKit(
                id = "1",
                name = "Jazz Contemporâneo",
                description = "Um kit completo de bateria eletrônica para suas produções musicais.",
                previewImageUrl = null,
                author =
                    CommunityUser(
                        id = "u1",
                        displayName = "João Silva",
                        avatarUrl = null,
                    ),
                likesCount = 567,
                commentsCount = 89,
                downloadsCount = 1234,
            ),
        onDismiss = {},
        onShare = {},
        onLike = {},
        onComment = {},
        onMore = {},
        onAuthorClick = {},
        onDownload = {},
    )
}

/**
 * Shortens counts for the action bar. Values under 1,000, including zero and negatives, print as
 * plain integers. Larger ones are divided down and printed with one decimal place and a K or M
 * suffix.
 */
private fun formatCount(count: Int): String =
    when {
        // Checked before the thousands case so that millions are not shown as thousands: 1,500,000
        // becomes 1.5M.
        count >= 1_000_000 -> "%.1fM".format(count / 1_000_000.0)
        // 1,234 divides to 1.234 and prints as 1.2K; 1,000 prints as 1.0K because the decimal is
        // always kept. String.format uses the default locale, so the decimal separator may come
        // out as a comma.
        count >= 1_000 -> "%.1fK".format(count / 1_000.0)
        else -> count.toString()
    }

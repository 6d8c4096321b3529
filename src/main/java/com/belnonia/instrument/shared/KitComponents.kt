/*
 * Shared Compose pieces for kit lists: the loading, empty and error states, and two kit cards.
 * SimpleKitCard and EditableKitCard both draw through CoverCardFrame and pass their badges and
 * actions as a RowScope lambda, which is placed after the kit name. Small composables wrap each
 * icon or text with its string resource so the menu and dialog code can reuse them.
 * EditableKitCard keeps two pieces of remembered state: whether the menu is open and whether
 * deletion is being confirmed. The delete menu item closes the menu and raises the second flag, so
 * the dialog always comes between the menu and onDeleteClick.
 */
package com.belnonia.instrument.shared

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Publish
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.belnonia.instrument.features.play.Kit

import com.belnonia.instrument.R

/**
 * Leading icon of the publish item in EditableKitCard's menu, at the same 20.dp size as the other
 * card icons.
 */
@Composable
fun composePublishIcon() {
    Icon(
        imageVector = Icons.Default.Publish,
        contentDescription = stringResource(id = R.string.publish_kit),
        modifier = Modifier.size(20.dp)
    )
}

@Composable
fun composeEditIcon() {
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = stringResource(id = R.string.edit_kit),
        modifier = Modifier.size(20.dp)
    )
}

@Composable
fun composeCannotDeleteTitle() {
    Text(stringResource(id = R.string.kit_cannot_be_deleted_title))
}

/**
 * Body of the confirm dialog for an undeletable kit that is not a community kit: the main message,
 * then a smaller explanation in onSurfaceVariant.
 */
@Composable
fun composeCannotDeleteDialog() {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top) {
        Text(stringResource(id = R.string.kit_cannot_be_deleted_message))
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(id = R.string.kit_cannot_be_deleted_explanation),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * These text helpers are RowScope extensions, so they can only be called inside a RowScope such as
 * the content lambda of Button or TextButton.
 */
@Composable
fun RowScope.composeRetryButtonText() {
    Text(stringResource(id = R.string.action_retry))
}

@Composable
fun composeDuplicateIcon() {
    Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = stringResource(id = R.string.duplicate_kit),
        modifier = Modifier.size(20.dp)
    )
}

/**
 * composeCancelButtonText and composeDialogCancelText render the same action_cancel text, so
 * EditableKitCard's choice between them by isUndeletable gives the same label either way.
 */
@Composable
fun RowScope.composeCancelButtonText() {
    Text(stringResource(id = R.string.action_cancel))
}

@Composable
fun RowScope.composeUnlinkKitText() {
    Text(stringResource(R.string.action_unlink_kit))
}

@Composable
fun composeOptionMenuIcon() {
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = stringResource(id = R.string.option_menu),
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun RowScope.composeDeleteButtonText() {
    Text(
        text = stringResource(R.string.action_delete),
        color = MaterialTheme.colorScheme.error
    )
}

@Composable
fun RowScope.composeDialogCancelText() {
    Text(stringResource(id = R.string.action_cancel))
}

/**
 * Fills all available space and centres an indeterminate spinner.
 */
@Composable
fun KitLoadingContent() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * Shown for an empty kit list: for a search with no match, or for a user with no kits of their own.
 */
@Composable
fun KitEmptyContent(searchQuery: String = "", isCurrentUser: Boolean = false) {
    // The first matching branch wins, so a search query outranks isCurrentUser, and a blank query
    // such as "   " counts as no search. Example: query "drums" with isCurrentUser true gives
    // kits_empty_search with "drums" formatted in.
    val text = when {
        searchQuery.isNotBlank() -> stringResource(R.string.kits_empty_search, searchQuery)
        isCurrentUser -> stringResource(R.string.kits_empty_own)
        else -> stringResource(R.string.kits_empty)
    }
    Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/** The error message with a retry button; callers name the retry action onRetry or onReloadClick. */
@Composable
fun KitErrorContent(message: String, onRetry: (() -> Unit)? = null, onReloadClick: (() -> Unit)? = null) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
        )
        // onRetry takes precedence when both are given; when both are null, no button appears and
        // only the message is shown.
        val retry = onRetry ?: onReloadClick
        if (retry != null) {
            Spacer(Modifier.height(16.dp))
            Button(onClick = retry) { composeRetryButtonText() }
        }
    }
}

/**
 * A kit of the catalogue. Without premium, a premium kit shows the crown and a kit not yet
 * unlocked by the current task or by an ad shows what unlocks it.
 */
@Composable
fun SimpleKitCard(
    kit: Kit,
    isSelected: Boolean,
    isOffline: Boolean,
    isUserPremium: Boolean,
    currentUserTaskIcon: String?,
    isUnlockedByTask: Boolean,
    isAdUnlocked: Boolean,
    isSaved: Boolean,
    isSavingKit: Boolean,
    isUserLoggedIn: Boolean,
    onSaveClick: (() -> Unit)?,
    onKitClick: () -> Unit,
) {
    // locked reads only the user's unlock state, not the kit's flags. Example: isUserPremium
    // false, isUnlockedByTask false and isAdUnlocked false give locked true.
    val locked = !isUserPremium && !isUnlockedByTask && !isAdUnlocked
    CoverCardFrame(kit.effectiveCoverUrl, kit.name, isSelected, onKitClick) {
        // Only the first matching branch draws, so a premium kit seen by a non-premium user shows
        // only the crown. The task icon appears only when the kit needs a task and an icon name is
        // known; any other locked kit gets the play-circle ad icon.
        when {
            kit.isPremium && !isUserPremium -> PremiumBadge()
            locked && kit.needUserTask && currentUserTaskIcon != null -> TaskIcon(currentUserTaskIcon)
            locked -> Icon(Icons.Default.PlayCircle, contentDescription = stringResource(R.string.kit_unlock_with_ad))
        }
        if (isOffline) OfflineIcon()
        // The save toggle appears only when a callback is supplied and the user is logged in. It
        // is disabled while isSavingKit, so clicks do nothing until the save finishes.
        if (onSaveClick != null && isUserLoggedIn) {
            IconButton(onClick = onSaveClick, enabled = !isSavingKit, modifier = Modifier.size(32.dp)) {
                Icon(
                    imageVector = if (isSaved) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                    contentDescription = stringResource(if (isSaved) R.string.kit_remove_from_library else R.string.kit_save_to_library),
                )
            }
        }
    }
}

/**
 * A kit of the user's own list, with its menu: edit, duplicate, publish (when offered) and delete.
 * A kit saved from the community is unlinked instead of deleted. An undeletable kit (published and
 * saved by others) explains that deleting it only unlinks it from its author, and may be unlinked.
 */
@Composable
fun EditableKitCard(
    kit: Kit,
    isOperating: Boolean,
    isCommunityKit: Boolean,
    isOffline: Boolean,
    isUserPremium: Boolean,
    currentUserTaskIcon: String?,
    isUnlockedByTask: Boolean,
    isAdUnlocked: Boolean,
    isUndeletable: Boolean,
    onKitClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onDuplicateClick: (() -> Unit)?,
    onPublishClick: (() -> Unit)?,
) {
    // Both flags live in remember, so they reset when the card leaves the composition and are not
    // kept across configuration changes.
    var menuOpen by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Editable cards pass false for isSelected, so they never draw the selection border.
    CoverCardFrame(kit.effectiveCoverUrl, kit.name, false, onKitClick) {
        if (kit.isPremium && !isUserPremium) PremiumBadge()
        // These badges are independent ifs, unlike SimpleKitCard's when, so the crown and the task
        // icon can appear together. No ad icon is drawn here, and the task check ignores
        // isUserPremium.
        if (kit.needUserTask && !isUnlockedByTask && !isAdUnlocked && currentUserTaskIcon != null) TaskIcon(currentUserTaskIcon)
        if (isOffline) OfflineIcon()
        Box {
            // While isOperating is true the menu cannot be opened.
            IconButton(onClick = { menuOpen = true }, enabled = !isOperating, modifier = Modifier.size(32.dp)) {
                composeOptionMenuIcon()
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                KitMenuItem(R.string.edit_kit, { composeEditIcon() }) { menuOpen = false; onEditClick() }
                // The duplicate and publish items are present only when their callbacks are
                // non-null. Each item closes the menu before running its callback.
                onDuplicateClick?.let { KitMenuItem(R.string.duplicate_kit, { composeDuplicateIcon() }) { menuOpen = false; it() } }
                onPublishClick?.let { KitMenuItem(R.string.publish_kit, { composePublishIcon() }) { menuOpen = false; it() } }
                // The last item does not call onDeleteClick. It closes the menu and sets
                // confirmDelete, so deleting or unlinking always goes through the dialog below.
                KitMenuItem(
                    if (isCommunityKit) R.string.action_unlink_kit else R.string.action_delete,
                    { Icon(if (isCommunityKit) Icons.Default.LinkOff else Icons.Default.Delete, contentDescription = null) },
                ) {
                    menuOpen = false
                    confirmDelete = true
                }
            }
        }
    }
    if (confirmDelete) {
        // The confirm button reads "unlink" for community kits and for undeletable kits, but it
        // calls onDeleteClick in every case. Example: isCommunityKit false and isUndeletable true
        // give the cannot-delete title and explanation with an unlink button. isCommunityKit true
        // gives no title and the unlink message with the kit name.
        val unlinks = isCommunityKit || isUndeletable
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; onDeleteClick() }) {
                    if (unlinks) composeUnlinkKitText() else composeDeleteButtonText()
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) {
                    if (isUndeletable) composeDialogCancelText() else composeCancelButtonText()
                }
            },
            title = if (isUndeletable && !isCommunityKit) ({ composeCannotDeleteTitle() }) else null,
            text = { if (isUndeletable && !isCommunityKit) composeCannotDeleteDialog() else deleteKitMessage(isCommunityKit, kit) },
        )
    }
}

/**
 * Formats the kit name into the unlink or delete confirmation string, chosen by isCommunityKit.
 */
@Composable
fun deleteKitMessage(isCommunityKit: Boolean, kit: Kit) {
    Text(stringResource(if (isCommunityKit) R.string.kit_unlink_confirm else R.string.kit_delete_confirm, kit.name))
}

/** Cover, name and a row of badges and actions under them: the card of a kit or a loop. */
@Composable
internal fun CoverCardFrame(
    coverUrl: String?,
    name: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    badges: @Composable RowScope.() -> Unit,
) {
    // The whole card is clickable. Selection is shown only as a 2.dp primary-colour border.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        border = if (isSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
    ) {
        // The cover is cropped to a square by aspectRatio(1f). The surfaceVariant background shows
        // wherever no image is drawn.
        AsyncImage(
            model = coverUrl,
            contentDescription = name,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).background(MaterialTheme.colorScheme.surfaceVariant),
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // weight(1f) gives the name the width left after the badges, so the badges keep their
            // size while a long name is cut to one line with an ellipsis.
            Text(
                text = name,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            badges()
        }
    }
}

/**
 * Color.Unspecified leaves the crown drawable's own colours untinted.
 */
@Composable
private fun PremiumBadge() {
    Icon(
        painter = painterResource(R.drawable.crown),
        contentDescription = stringResource(R.string.premium),
        modifier = Modifier.size(20.dp),
        tint = Color.Unspecified,
    )
}

/** The drawable that the current user task names (its icon), if the app has one. */
@Composable
private fun TaskIcon(name: String) {
    // getIdentifier looks up a drawable by its name at run time and returns 0 when none exists. In
    // that case nothing is drawn, so an unknown task icon name leaves an empty slot.
    val context = LocalContext.current
    val res = context.resources.getIdentifier(name, "drawable", context.packageName)
    if (res != 0) {
        Icon(
            painter = painterResource(res),
            contentDescription = stringResource(R.string.action_complete_task),
            modifier = Modifier.size(20.dp),
            tint = Color.Unspecified,
        )
    }
}

@Composable
private fun OfflineIcon() {
    Icon(
        imageVector = Icons.Default.DownloadDone,
        contentDescription = stringResource(R.string.kit_available_offline),
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}

/**
 * label is a string resource id, resolved with stringResource for the item text.
 */
@Composable
private fun KitMenuItem(label: Int, icon: @Composable () -> Unit, onClick: () -> Unit) {
    DropdownMenuItem(text = { Text(stringResource(label)) }, leadingIcon = icon, onClick = onClick)
}

/*
 * Renders a list of kits as an adaptive lazy grid. All the grid's options go into one
 * KitsGridItemContent, which draws a cell from its index. Several parameters get new names on the
 * way: isCurrentUser becomes showActions, isPremium becomes isUserPremium, unlockTaskIcon becomes
 * currentUserTaskIcon and onSaveToggle becomes onSaveClick. The item content is rebuilt on every
 * recomposition from the current arguments.
 */
package com.belnonia.instrument.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.features.play.Kit

/**
 * The grid of kit cards, in two forms. The catalogue (Play) passes onKitClick and the lock, save
 * and offline sets, and gets [SimpleKitCard]s. The user's own list (Create) passes isCurrentUser
 * with onOpen/onEdit/onDelete and gets [EditableKitCard]s with their menu. The catalogue's
 * [selectedInstrument] only names the filter: its kits arrive already filtered.
 */
@Composable
fun KitsGrid(
    kits: List<Kit>,
    onKitClick: (Kit) -> Unit = {},
    offlineKitIds: Set<String> = emptySet(),
    selectedInstrument: String? = null,
    isPremium: Boolean = false,
    unlockTaskIcon: String? = null,
    unlockedKitsByTask: Set<String> = emptySet(),
    adUnlockedKitIds: Set<String> = emptySet(),
    savedKitIds: Set<String> = emptySet(),
    isSavingKit: Boolean = false,
    isLoggedIn: Boolean = false,
    onSaveToggle: ((Kit) -> Unit)? = null,
    undeletableKitIds: Set<String> = emptySet(),
    isCurrentUser: Boolean = false,
    isOperating: Boolean = false,
    currentUserId: String? = null,
    onOpen: ((Kit) -> Unit)? = null,
    onEdit: ((Kit) -> Unit)? = null,
    onDuplicate: ((Kit) -> Unit)? = null,
    onDelete: ((Kit) -> Unit)? = null,
    onPublish: ((Kit) -> Unit)? = null,
    paddingValues: PaddingValues = PaddingValues(start = 16.dp, top = 80.dp, end = 16.dp, bottom = 16.dp),
    selectedKitId: String? = null,
) {
    // onOpen, when given, takes the place of onKitClick as the cell tap; otherwise taps go to
    // onKitClick, whose default does nothing.
    val itemContent = KitsGridItemContent(
        items = kits,
        offlineKitIds = offlineKitIds,
        unlockedKitsByTask = unlockedKitsByTask,
        adUnlockedKits = adUnlockedKitIds,
        savedKitIds = savedKitIds,
        undeletableKitIds = undeletableKitIds,
        showActions = isCurrentUser,
        onEditClick = onEdit,
        onDeleteClick = onDelete,
        currentUserId = currentUserId,
        isOperating = isOperating,
        isUserPremium = isPremium,
        currentUserTaskIcon = unlockTaskIcon,
        onKitClick = onOpen ?: onKitClick,
        onDuplicateClick = onDuplicate,
        onPublishClick = onPublish,
        selectedKitId = selectedKitId,
        isSavingKit = isSavingKit,
        isUserLoggedIn = isLoggedIn,
        onSaveClick = onSaveToggle,
    )
    // Adaptive(140.dp) fits as many columns as allow at least 140dp each. For example, a 360dp
    // width minus 16dp padding on each side leaves 328dp, and (328 + 12) / (140 + 12) gives 2
    // columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 140.dp),
        contentPadding = paddingValues,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each cell's key comes from a lambda reading Kit.id over the same list, and its content
        // type from a lambda that always gives null. The cell runs itemContent with the grid item
        // scope and its index.
        items(
            count = kits.size,
            key = KitsGridKeyAdapter({ it.id }, kits),
            contentType = KitsGridContentTypeAdapter({ null }, kits),
        ) { index -> itemContent(this, index) }
    }
}

/*
 * Renders one kit grid cell from an index by looking up the kit, deriving its status flags from
 * the id sets, and then choosing a card. An EditableKitCard is shown only when showActions is true
 * and both the edit and delete callbacks exist. Otherwise a SimpleKitCard is shown. Each callback
 * is wrapped so that it closes over the kit, which means the cards receive lambdas that take no
 * arguments.
 */
package com.belnonia.instrument.shared

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.belnonia.instrument.features.play.Kit

/**
 * Holds a fixed list, id sets and callbacks, and is called with an index into items.
 */
internal class KitsGridItemContent(
    private val items: List<Kit>,
    private val offlineKitIds: Set<String>,
    private val unlockedKitsByTask: Set<String>,
    private val adUnlockedKits: Set<String>,
    private val savedKitIds: Set<String>,
    private val undeletableKitIds: Set<String>,
    private val showActions: Boolean,
    private val onEditClick: ((Kit) -> Unit)?,
    private val onDeleteClick: ((Kit) -> Unit)?,
    private val currentUserId: String?,
    private val isOperating: Boolean,
    private val isUserPremium: Boolean,
    private val currentUserTaskIcon: String?,
    private val onKitClick: (Kit) -> Unit,
    private val onDuplicateClick: ((Kit) -> Unit)?,
    private val onPublishClick: ((Kit) -> Unit)?,
    private val selectedKitId: String?,
    private val isSavingKit: Boolean,
    private val isUserLoggedIn: Boolean,
    private val onSaveClick: ((Kit) -> Unit)?
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items, so items must match the
        // grid's item count.
        val kit = items[index]
        val isOffline = kit.id in offlineKitIds
        val isUnlockedByTask = kit.id in unlockedKitsByTask
        val isAdUnlocked = kit.id in adUnlockedKits
        val isSaved = kit.id in savedKitIds
        val isUndeletable = kit.id in undeletableKitIds

        // Both edit and delete callbacks are required; if either is null, the simple card is used
        // even when showActions is true.
        if (showActions && onEditClick != null && onDeleteClick != null) {
            // Without a current user, no kit counts as a community kit, so publishing is offered
            // whenever onPublishClick is set.
            val isCommunityKit = currentUserId != null && kit.isCommunityKit(currentUserId)
            EditableKitCard(
                kit = kit,
                isOperating = isOperating,
                isCommunityKit = isCommunityKit,
                isOffline = isOffline,
                isUserPremium = isUserPremium,
                currentUserTaskIcon = currentUserTaskIcon,
                isUnlockedByTask = isUnlockedByTask,
                isAdUnlocked = isAdUnlocked,
                isUndeletable = isUndeletable,
                onKitClick = { onKitClick(kit) },
                onEditClick = { onEditClick(kit) },
                onDeleteClick = { onDeleteClick(kit) },
                onDuplicateClick = onDuplicateClick?.let { callback -> { callback(kit) } },
                // Community kits cannot be published again
                onPublishClick = onPublishClick?.takeIf { !isCommunityKit }?.let { callback ->
                    { callback(kit) }
                }
            )
        } else {
            SimpleKitCard(
                kit = kit,
                isSelected = kit.id == selectedKitId,
                isOffline = isOffline,
                isUserPremium = isUserPremium,
                currentUserTaskIcon = currentUserTaskIcon,
                isUnlockedByTask = isUnlockedByTask,
                isAdUnlocked = isAdUnlocked,
                isSaved = isSaved,
                isSavingKit = isSavingKit,
                isUserLoggedIn = isUserLoggedIn,
                onSaveClick = onSaveClick?.let { callback -> { callback(kit) } },
                onKitClick = { onKitClick(kit) }
            )
        }
    }
}

package com.belnonia.instrument.features.play.loops

import com.belnonia.instrument.features.play.Loop

/**
 * Content of one loop cell in the grid. A click on a loop that is neither
 * premium-unlocked nor ad-unlocked opens the unlock dialog instead of the loop.
 */
class LoopsGridItemContent(
    private val items: List<Loop>,
    private val adUnlockedLoops: Set<String>,
    private val isUserPremium: Boolean,
    private val onShowUnlockDialog: (Loop) -> Unit,
    private val onLoopClick: (Loop) -> Unit
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, index: Int) {
        // index must lie within items, or this throws.
        val loop = items[index]
        val isAdUnlocked = adUnlockedLoops.contains(loop.id)
        LoopCard(
            loop,
            {
                // Either premium or an ad unlock is enough to open the loop; only when both are
                // missing does the click show the unlock dialog.
                if (!isUserPremium && !isAdUnlocked) {
                    onShowUnlockDialog(loop)
                } else {
                    onLoopClick(loop)
                }
            },
            isUserPremium,
            isAdUnlocked
        )
    }
}

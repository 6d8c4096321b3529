/*
 * Maps an integer index to one of seventeen screen-level composable calls across login, community,
 * create, learn, play, profile, shared and debug code, all called with the same three arguments.
 * Each instance holds only the index and a stored int that becomes the first argument. Invoke
 * supplies the Composer and an Integer flag, which is unboxed before the call. Instances share no
 * state, and the same object can be invoked repeatedly.
 */
package com.belnonia.instrument.features.auth;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.community.components.KitDetailDialogKt;
import com.belnonia.instrument.features.create.edit.SavingOverlayKt;
import com.belnonia.instrument.features.learn.LearnScreenKt;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.play.music.MusicSelectorContentKt;
import com.belnonia.instrument.features.play.recordings.RecordingsListScreenKt;
import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;
import com.belnonia.instrument.features.profile.ProfileScreenKt;
import com.belnonia.instrument.features.profile.ProfileSearchScreenKt;
import com.belnonia.instrument.features.profile.ProfileSuggestionsScreenKt;
import com.belnonia.instrument.shared.KitComponentsKt;
import com.belnonia.instrument.utils.ColorsDebugKt;

import ra.p_2;

public final class ComposableRouter implements p_2 {
    // Selects which screen's recomposition call runs.
    public final int index;

    /**
     * Passed unchanged as the first argument of every target call; it is set once in the
     * constructor and only read here.
     */
    public final int changed;

    /**
     * The argument order is (changed, index), the reverse of the field order, so swapping them
     * routes to a different screen. For example, new ComposableRouter(0, 5) runs the recordings
     * list call with 0 as its first argument, while (5, 0) runs the login preview with 5.
     */
    public ComposableRouter(int changed, int index) {
        this.index = index;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.index) {
            case 0:
                // flags must be an Integer; a null or non-Integer value fails at the cast or
                // unboxing before any screen code runs.
                return LoginScreenKt.recomposeLoginScreenPreview(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 1:
                return KitDetailDialogKt.kitDetailPreviewContent(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 2:
                return SavingOverlayKt.renderSavingOverlay(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 3:
                return LoopsTabContentKt.invokeLoadingLoopsContent(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 4:
                return MusicSelectorContentKt.renderEmptyMusicContent(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 5:
                return RecordingsListScreenKt.recomposeRecordingsListScreen(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 6:
                return RecordingsListScreenKt.recomposeRecordingsListScreenAtIndex(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 7:
                return ProfileCompletionScreenKt.profileCompletionTitle(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 8:
                return ProfileCompletionScreenKt.profileCompletionScreenWithBackHandler(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 9:
                return ProfileScreenKt.updateProfileScreen(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 10:
                return ProfileSearchScreenKt.rerenderScreen(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 11:
                return ProfileSearchScreenKt.recomposeScreen(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 12:
                return ProfileSuggestionsScreenKt.recomposeScreen(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 13:
                return ProfileSuggestionsScreenKt.recomposeScreenRetained(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 14:
                return KitComponentsKt.recomposeKitLoadingContent(this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 15:
                return ColorsDebugKt.colorsDebugRecompose(this.changed, (Composer) composer, ((Integer) flags).intValue());
            // Index 16 and any value outside 0–15, negatives included, land here and run the learn
            // screen call.
            default:
                return LearnScreenKt.invokeLearnScreen(this.changed, (Composer) composer, ((Integer) flags).intValue());
        }
    }
}

/*
 * Holds only a selector. On each invoke it casts its three arguments to the types the chosen
 * target expects, calls that static function and returns its result. Most branches take a layout
 * scope (RowScope, ColumnScope or a staggered grid item scope), a Composer and an Integer.
 * Branches 2 and 3 take a published kit or recording as the first argument instead. Branch 16 is
 * the only one with no Composer, taking a String and two Floats for KitScreenshotCapture.e. Values
 * 0 through 28 each name a distinct target, and every other value runs SettingsScreenKt's j.
 */
package com.belnonia.instrument.core.ui.components;

import com.belnonia.instrument.features.auth.ComposableSingletons$UserProfileScreenKt;
import com.belnonia.instrument.features.community.ComposableSingletons$CommunityScreenKt;
import com.belnonia.instrument.features.community.ComposableSingletons$CreatePostScreenKt;
import com.belnonia.instrument.features.community.ComposableSingletons$KitDetailScreenKt;
import com.belnonia.instrument.features.community.ComposableSingletons$RecordingDetailScreenKt;
import com.belnonia.instrument.features.community.components.ComposableSingletons$KitDetailDialogKt;
import com.belnonia.instrument.features.community.components.ComposableSingletons$RecordingPlayerDialogKt;
import com.belnonia.instrument.features.create.edit.ComposableSingletons$BackgroundPickerDialogKt;
import com.belnonia.instrument.features.create.edit.ComposableSingletons$PadValidationDialogKt;
import com.belnonia.instrument.features.create.edit.ComposableSingletons$ResizePadDialogKt;
import com.belnonia.instrument.features.create.edit.ComposableSingletons$SoundPickerDialogKt;
import com.belnonia.instrument.features.create.edit.KitScreenshotCapture;
import com.belnonia.instrument.features.play.loops.ComposableSingletons$LoopsTabContentKt;
import com.belnonia.instrument.features.play.loops.ComposableSingletons$UnlockLoopDialogKt;
import com.belnonia.instrument.features.play.tasks.ComposableSingletons$UserTaskDialogKt;
import com.belnonia.instrument.features.premium.ComposableSingletons$BuyPremiumScreenKt;
import com.belnonia.instrument.features.premium.ComposableSingletons$PremiumActiveScreenKt;
import com.belnonia.instrument.features.settings.ComposableSingletons$PartnerAppItem_ktKt;
import com.belnonia.instrument.features.settings.ComposableSingletons$SettingsScreenKt;

// Shared three-argument lambda; the selector picks which composable body runs.
public final class ScopedComposableLambda implements ra.q_2 {
    /**
     * Not validated, and it also decides which types invoke casts to, so the caller must pass
     * arguments that match that branch.
     */
    public final int selector;

    public ScopedComposableLambda(int i) {
        this.selector = i;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        // Casts sit inside each case rather than before the switch because the argument types
        // differ by branch. A wrongly typed argument fails only when its branch runs, with
        // ClassCastException from the cast.
        switch(this.selector) {
        // Selectors 0 and 1 reach two targets in the same source, b then a, so letter order does
        // not follow selector order.
        case 0: return ComposableSingletons$ClearDataSuggestionKt.b((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 1: return ComposableSingletons$ClearDataSuggestionKt.a((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        // The first argument here is a PublishedKit rather than a layout scope. Passing a RowScope
        // with this selector throws ClassCastException.
        case 2: return ComposableSingletons$UserProfileScreenKt.c((com.belnonia.instrument.features.community.models.PublishedKit) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        // Same shape as case 2, but the first argument must be a PublishedRecording. Swapping
        // selectors 2 and 3 fails at this cast.
        case 3: return ComposableSingletons$UserProfileScreenKt.a((com.belnonia.instrument.features.community.models.PublishedRecording) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 4: return ComposableSingletons$CommunityScreenKt.b((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        // The only branch that expects a LazyStaggeredGridItemScope as its first argument.
        case 5: return ComposableSingletons$CommunityScreenKt.c((androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        // One of two ColumnScope branches, the other being 20. Every remaining scope-taking branch
        // expects RowScope.
        case 6: return ComposableSingletons$CreatePostScreenKt.d((androidx.compose.foundation.layout.ColumnScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 7: return ComposableSingletons$KitDetailScreenKt.b((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 8: return ComposableSingletons$RecordingDetailScreenKt.c((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 9: return ComposableSingletons$KitDetailDialogKt.a((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 10: return ComposableSingletons$RecordingPlayerDialogKt.b((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 11: return ComposableSingletons$BackgroundPickerDialogKt.a((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 12: return ComposableSingletons$PadValidationDialogKt.a((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 13: return ComposableSingletons$ResizePadDialogKt.c((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 14: return ComposableSingletons$ResizePadDialogKt.d((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 15: return ComposableSingletons$SoundPickerDialogKt.c((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        // Here the arguments are cast to a String and two Floats, and no Composer is passed. This
        // selector must be invoked with those values, not with a scope and Composer, even though
        // the invoke signature is the same.
        case 16: return KitScreenshotCapture.e((String) arg1, (Float) arg2, (Float) arg3);
        case 17: return ComposableSingletons$LoopsTabContentKt.a((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 18: return ComposableSingletons$UnlockLoopDialogKt.b((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 19: return ComposableSingletons$UnlockLoopDialogKt.a((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 20: return ComposableSingletons$UserTaskDialogKt.c((androidx.compose.foundation.layout.ColumnScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        // Shares its source with 21 and 22 but takes ColumnScope, while 21 and 22 take RowScope.
        case 21: return ComposableSingletons$UserTaskDialogKt.b((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 22: return ComposableSingletons$UserTaskDialogKt.a((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 23: return ComposableSingletons$BuyPremiumScreenKt.a((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 24: return ComposableSingletons$PremiumActiveScreenKt.b((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 25: return ComposableSingletons$PartnerAppItem_ktKt.a((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 26: return ComposableSingletons$SettingsScreenKt.e((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        // Cases 26 to 28 and the default all call SettingsScreenKt, so the default doubles as a
        // fourth settings branch that selector 29 reaches.
        case 27: return ComposableSingletons$SettingsScreenKt.k((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        case 28: return ComposableSingletons$SettingsScreenKt.f((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        // Also absorbs negative and out-of-range selectors, so a mistyped value runs this settings
        // target instead of failing.
        default: return ComposableSingletons$SettingsScreenKt.j((androidx.compose.foundation.layout.RowScope) arg1, (androidx.compose.runtime.Composer) arg2, (Integer) arg3);
        }
    }
}

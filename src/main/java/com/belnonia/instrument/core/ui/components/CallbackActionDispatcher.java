/*
 * Stores one selector and one callback at construction and, on each invoke(), passes that callback
 * to a single static function chosen by the selector, returning whatever that function returns.
 * Values 0 through 15 map to distinct targets in SideMenuKt, the community, loops, premium and
 * settings feature packages, and KitComponentsKt. Any other value, including a negative one, falls
 * through to KitComponentsKt.d. Both fields are final, so one instance always routes to the same
 * target.
 */
package com.belnonia.instrument.core.ui.components;

import com.belnonia.instrument.features.community.components.CommentsSheetKt;
import com.belnonia.instrument.features.community.components.FeedItemCardMasonryKt;
import com.belnonia.instrument.features.community.components.RecordingPlayerDialogKt;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.play.loops.UnlockLoopDialogKt;
import com.belnonia.instrument.features.premium.BuyPremiumScreenKt;
import com.belnonia.instrument.features.settings.SettingsScreenKt;
import com.belnonia.instrument.shared.KitComponentsKt;

// Shared no-argument lambda over a no-argument callback; the selector picks the body.
public final class CallbackActionDispatcher implements ra.a_2 {
    /**
     * Fixed at construction with no range check, so an out-of-range value takes the default branch
     * rather than failing.
     */
    public final int selector;
    public final ra.a_2 callback;

    public CallbackActionDispatcher(int i, ra.a_2 callback) {
        this.selector = i;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch(this.selector) {
        case 0: return SideMenuKt.g(callback);
        case 1: return SideMenuKt.d(callback);
        case 2: return SideMenuKt.i(callback);
        case 3: return SideMenuKt.h(callback);
        case 4: return CommentsSheetKt.d(callback);
        case 5: return CommentsSheetKt.b(callback);
        case 6: return FeedItemCardMasonryKt.e(callback);
        case 7: return FeedItemCardMasonryKt.g(callback);
        case 8: return FeedItemCardMasonryKt.k(callback);
        case 9: return RecordingPlayerDialogKt.b(callback);
        case 10: return RecordingPlayerDialogKt.f(callback);
        case 11: return LoopsTabContentKt.x(callback);
        case 12: return UnlockLoopDialogKt.c(callback);
        case 13: return BuyPremiumScreenKt.f(callback);
        case 14: return SettingsScreenKt.J(callback);
        case 15: return KitComponentsKt.s(callback);
        default: return KitComponentsKt.d(callback);
        }
    }
}

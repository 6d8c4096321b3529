/*
 * Defers one of four composable bodies with two captured values, chosen by kind. Kind 0 draws the
 * kit center tabs from a pager state and a task scope, kind 1 a social link row, kind 2 a platform
 * icon, and any other kind the settings content. The two Object fields hold different types per
 * kind and are cast back inside invoke().
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;
import com.belnonia.instrument.features.profile.ProfileComponentsKt;
import com.belnonia.instrument.features.profile.SocialPlatform;
import com.belnonia.instrument.features.settings.SettingsScreenKt;

import async.TaskScope;

import lambdas.Action;
import lambdas.BiHandler;

import navigation.NavigatorHandler;

public final class KitProfileComposable implements BiHandler {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * PagerState for kind 0, Action for kind 1, SocialPlatform for kind 2 and NavigatorHandler
     * otherwise. The second field is TaskScope, SocialPlatform, String or MutableState in the same
     * order.
     */
    public final Object first;
    public final Object second;

    /**
     * Kind is the first parameter here, whereas the sibling classes take it last.
     */
    public KitProfileComposable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // lambdas.BiHandler
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer it = (Composer) obj;
                int it2 = (Integer) obj2;
                return KitCenterScreenKt.renderTabs((PagerState) this.first, (TaskScope) this.second, it, it2);
            case 1:
                Composer it3 = (Composer) obj;
                int it4 = (Integer) obj2;
                return ProfileCompletionScreenKt.socialLinkRow((Action) this.first, (SocialPlatform) this.second, it3, it4);
            case 2:
                Composer it5 = (Composer) obj;
                int it6 = (Integer) obj2;
                return ProfileComponentsKt.renderPlatformIcon((SocialPlatform) this.first, (String) this.second, it5, it6);
            // Any kind other than 0, 1 and 2 renders settings, so first must be a NavigatorHandler
            // and second a MutableState.
            default:
                Composer it7 = (Composer) obj;
                int addToBackStack = (Integer) obj2;
                return SettingsScreenKt.renderSettingsContent((NavigatorHandler) this.first, (MutableState) this.second, it7, addToBackStack);
        }
    }
}

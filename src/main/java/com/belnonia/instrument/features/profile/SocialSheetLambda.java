/*
 * Two-argument composable callback that re-invokes either the social links section or a single
 * social link field, with kind set by the constructor used. The fields platform, text and onAction
 * hold different types per kind and are cast back in invoke.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;

import java.util.Map;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SocialSheetLambda implements Function2 {
    public final int kind;
    public final Object platform;
    public final Object text;
    public final Function onAction;
    public final boolean enabled;
    public final int index;
    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.kind) {
            // Kind 0 reads platform as a Map and text as a Function2, and places enabled second.
            case 0: return EditProfileBottomSheetKt.invokeSocialLinksSection((Map) this.platform, this.enabled, (Function2) this.text, (Function0) this.onAction, this.index, (Composer) p0, ((Integer) p1).intValue());
             // Kind 1 reads a SocialPlatform and a String, and passes enabled third.
             default: return EditProfileBottomSheetKt.invokeSocialLinkFieldSimple((SocialPlatform) this.platform, (String) this.text, this.enabled, (Function1) this.onAction, this.index, (Composer) p0, ((Integer) p1).intValue());
        }
    }
    public SocialSheetLambda(Map platform, boolean enabled, Function2 text, Function0 onAction, int index) { this.kind = 0; this.platform = platform; this.enabled = enabled; this.text = text; this.onAction = onAction; this.index = index; }
    public SocialSheetLambda(SocialPlatform platform, String text, boolean enabled, Function1 onAction, int index) { this.kind = 1; this.platform = platform; this.text = text; this.enabled = enabled; this.onAction = onAction; this.index = index; }
}

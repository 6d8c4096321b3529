/*
 * Two-argument composable callback that re-invokes either the edit profile bottom sheet or a
 * removable social link field from captured values. Each constructor fixes kind, and the loosely
 * typed fields subject, extra, onCallback and state hold different types per kind, which invoke
 * casts back. The Composer and an Integer come in at call time.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.material3.SheetState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.auth.User;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SheetContentLambda implements Function2 {
    public final int kind;
    public final Object subject;
    public final Object extra;
    public final boolean enabled;
    public final Function0 onAction;
    public final Function onCallback;
    public final Object state;
    public final int flags;
    public final int extraFlags;
    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.kind) {
            // In kind 0, subject is a User, extra the view model, onCallback a Function0 and state
            // a SheetState; onAction is passed before onCallback.
            case 0: return EditProfileBottomSheetKt.invokeEditProfileBottomSheet((User) this.subject, (EditProfileViewModel) this.extra, this.enabled, this.onAction, (Function0) this.onCallback, (SheetState) this.state, this.flags, this.extraFlags, (Composer) p0, ((Integer) p1).intValue());
             // In kind 1 the callback order flips: onCallback, a Function1, is passed before
             // onAction, and state holds a Modifier.
             default: return EditProfileBottomSheetKt.invokeSocialLinkFieldWithRemove((SocialPlatform) this.subject, (String) this.extra, this.enabled, (Function1) this.onCallback, this.onAction, (Modifier) this.state, this.flags, this.extraFlags, (Composer) p0, ((Integer) p1).intValue());
        }
    }
    public SheetContentLambda(User subject, EditProfileViewModel extra, boolean enabled, Function0 onAction, Function0 onCallback, SheetState state, int flags, int extraFlags) { this.kind = 0; this.subject = subject; this.extra = extra; this.enabled = enabled; this.onAction = onAction; this.onCallback = onCallback; this.state = state; this.flags = flags; this.extraFlags = extraFlags; }
    public SheetContentLambda(SocialPlatform subject, String extra, boolean enabled, Function1 onCallback, Function0 onAction, Modifier state, int flags, int extraFlags) { this.kind = 1; this.subject = subject; this.extra = extra; this.enabled = enabled; this.onCallback = onCallback; this.onAction = onAction; this.state = state; this.flags = flags; this.extraFlags = extraFlags; }
}

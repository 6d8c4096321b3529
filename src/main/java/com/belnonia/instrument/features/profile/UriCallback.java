/*
 * Single-argument callback that passes a picked Uri, together with a stored view model and
 * Context, to the sheet or completion screen avatar handler.
 */
package com.belnonia.instrument.features.profile;

import android.content.Context;
import android.net.Uri;

import kotlin.jvm.functions.Function1;

public final class UriCallback implements Function1 {
    public final int kind;
    public final EditProfileViewModel model;
    public final Context context;
    @Override
    public final Object invoke(Object p0) {
        // Kind 0 means the edit sheet; a non-Uri argument makes the cast throw.
        switch (this.kind) {
            case 0: return EditProfileBottomSheetKt.onAvatarPicked(this.model, this.context, (Uri) p0);
             default: return ProfileCompletionScreenKt.handleAvatarPicked(this.model, this.context, (Uri) p0);
        }
    }
    public UriCallback(EditProfileViewModel model, Context context, int kind) { this.kind = kind; this.model = model; this.context = context; }
}

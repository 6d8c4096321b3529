/*
 * Two-argument composable callback that renders either a back button or snackbar host content from
 * one stored value, with kind deciding both the target and how value is cast.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {
    public final int kind;
    public final Object value;
    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.kind) {
            // The Integer argument is unboxed before the call, so a null there throws
            // NullPointerException.
            case 0: return ProfileSearchScreenKt.buildBackButton((s3.c0_2) this.value, (Composer) p0, ((Integer) p1).intValue());
             default: return PublicProfileScreenKt.snackbarHostContent((SnackbarHostState) this.value, (Composer) p0, ((Integer) p1).intValue());
        }
    }
    public ContentLambda(Object value, int kind) { this.kind = kind; this.value = value; }
}

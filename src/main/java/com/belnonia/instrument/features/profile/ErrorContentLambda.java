/*
 * Composable column content callback that shows a stored EditProfileUiState.Error, either in the
 * edit sheet or on the completion screen.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

public final class ErrorContentLambda implements Function3 {
    public final int kind;
    public final EditProfileUiState.Error error;
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        // The first argument must be a ColumnScope and the third a non-null Integer, because both
        // branches cast them.
        switch (this.kind) {
            case 0: return EditProfileBottomSheetKt.errorMessageContent(this.error, (ColumnScope) p0, (Composer) p1, ((Integer) p2).intValue());
             default: return ProfileCompletionScreenKt.errorContent(this.error, (ColumnScope) p0, (Composer) p1, ((Integer) p2).intValue());
        }
    }
    public ErrorContentLambda(EditProfileUiState.Error error, int kind) { this.kind = kind; this.error = error; }
}

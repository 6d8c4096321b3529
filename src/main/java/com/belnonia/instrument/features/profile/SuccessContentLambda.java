/*
 * Composable column content callback showing a stored EditProfileUiState.Success in the edit sheet
 * or on the completion screen.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

public final class SuccessContentLambda implements Function3 {
    public final int kind;
    public final EditProfileUiState.Success success;
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        // Kind 0 uses the sheet variant and any other value the completion screen, each casting
        // the first argument to ColumnScope and unboxing the third.
        switch (this.kind) {
            case 0: return EditProfileBottomSheetKt.successMessageContent(this.success, (ColumnScope) p0, (Composer) p1, ((Integer) p2).intValue());
             default: return ProfileCompletionScreenKt.SuccessContent(this.success, (ColumnScope) p0, (Composer) p1, ((Integer) p2).intValue());
        }
    }
    public SuccessContentLambda(EditProfileUiState.Success success, int kind) { this.kind = kind; this.success = success; }
}

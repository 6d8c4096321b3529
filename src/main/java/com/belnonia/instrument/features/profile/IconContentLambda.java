/*
 * Composable callback drawing a social link icon from a stored ImageVector, for the edit sheet
 * under kind 0 and the completion screen otherwise.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.jvm.functions.Function2;

public final class IconContentLambda implements Function2 {
    public final int kind;
    public final ImageVector vector;
    @Override
    public final Object invoke(Object p0, Object p1) {
        // Both branches pass the vector on unchanged and unbox the Integer argument.
        switch (this.kind) {
            case 0: return EditProfileBottomSheetKt.socialLinkIcon(this.vector, (Composer) p0, ((Integer) p1).intValue());
             default: return ProfileCompletionScreenKt.socialLinkIcon(this.vector, (Composer) p0, ((Integer) p1).intValue());
        }
    }
    public IconContentLambda(ImageVector vector, int kind) { this.kind = kind; this.vector = vector; }
}

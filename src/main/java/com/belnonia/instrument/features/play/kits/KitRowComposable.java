/*
 * Stateless three-argument composable for button labels in a row. Kind 0 draws the premium dialog
 * button label, kind 1 the unlock dialog primary label, and any other kind its secondary label.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import lambdas.ComposableContent;

public final class KitRowComposable implements ComposableContent {
    // Selects which body invoke() runs
    public final int kind;

    /**
     * Holds no state besides kind, so one instance per kind can be reused for every row.
     */
    public KitRowComposable(int i) {
        this.kind = i;
    }

    /**
     * Arguments arrive as the RowScope receiver, the Composer and the Compose int, in that order,
     * and unboxing the int throws NullPointerException on null.
     */
    @Override // lambdas.ComposableContent
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                RowScope flag = (RowScope) obj;
                Composer trimLeading = (Composer) obj2;
                int discardKeyword = (Integer) obj3;
                return ComposableSingletons$PremiumKitDialogKt.buttonLabel(flag, trimLeading, discardKeyword);
            case 1:
                RowScope flag2 = (RowScope) obj;
                Composer trimLeading2 = (Composer) obj2;
                int discardKeyword2 = (Integer) obj3;
                return ComposableSingletons$UnlockKitDialogKt.primaryButtonLabel(flag2, trimLeading2, discardKeyword2);
            default:
                RowScope flag3 = (RowScope) obj;
                Composer trimLeading3 = (Composer) obj2;
                int discardKeyword3 = (Integer) obj3;
                return ComposableSingletons$UnlockKitDialogKt.secondaryButtonLabel(flag3, trimLeading3, discardKeyword3);
        }
    }
}

/*
 * Stateless two-argument callback chosen by kind. Kind 0 passes a String key and a Boolean value
 * to logVerification, kinds 1 and 2 draw dialog title content from the Composer and int that
 * Compose passes, and any other kind forwards two Strings to onKitCenterEvent.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.runtime.Composer;

import lambdas.BiHandler;

public final class KitComposableFunction implements BiHandler {
    // Selects which body invoke() runs
    public final int kind;

    public KitComposableFunction(int i) {
        this.kind = i;
    }

    @Override // lambdas.BiHandler
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 3 treat both arguments as plain data rather than a Composer and an
                // int, so one class serves both plain and composable lambdas.
                String key = (String) obj;
                Boolean value = (Boolean) obj2;
                return KitCenterViewModel$verifyOfflineKitsInBackground$1.logVerification(key, value);
            case 1:
                Composer it = (Composer) obj;
                int it2 = (Integer) obj2;
                return ComposableSingletons$PremiumKitDialogKt.titleContent(it, it2);
            case 2:
                Composer it3 = (Composer) obj;
                int it4 = (Integer) obj2;
                return ComposableSingletons$UnlockKitDialogKt.titleContent(it3, it4);
            default:
                return KitCenterScreenKt.onKitCenterEvent((String) obj, (String) obj2);
        }
    }
}

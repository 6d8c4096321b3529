/*
 * Wraps one captured target in a two-argument callback whose argument types depend on kind. Kind 0
 * reads the arguments as a String and a Boolean for onPadVerified. Kind 1 and all others read them
 * as a Composer and an Integer for a composable body.
 */
package com.belnonia.instrument.features.create;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ListUserKitsFunction2 implements Function2 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    /**
     * A ListUserKitsViewModel for kinds 0 and 1 and a SnackbarHostState for any other kind; a
     * mismatch throws ClassCastException only when invoked.
     */
    public final Object target;

    public ListUserKitsFunction2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // The Boolean stays boxed, so a null second argument reaches onPadVerified as null
                // instead of failing here.
                return ListUserKitsViewModel$verifyOfflineKitsInBackground$1.onPadVerified((ListUserKitsViewModel) this.target, (String) first, (Boolean) second);
            case 1:
                return ListUserKitsScreenKt.KitFabContent((ListUserKitsViewModel) this.target, (Composer) first, ((Integer) second).intValue());
            default:
                return ListUserKitsScreenKt.SnackbarContent((SnackbarHostState) this.target, (Composer) first, ((Integer) second).intValue());
        }
    }
}

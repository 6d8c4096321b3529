/*
 * Defers a play-kit screen composable with its title, kit type and an int. Kind 0 calls
 * updatePlayKitScreen and any other kind calls renderPlayKitScreen, each with the Composer and int
 * that Compose supplies.
 */
package com.belnonia.instrument.features.play;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.create.KitType;

import lambdas.BiHandler;

public final class PlayKitScreenComposable implements BiHandler {
    // Selects which body invoke() runs
    public final int kind;
    public final String title;
    public final KitType kitType;
    public final int changedFlags;

    /**
     * Kind is the last parameter. The int before it is kept as changedFlags and passed through
     * unchanged.
     */
    public PlayKitScreenComposable(String str, KitType kitType, int i, int i2) {
        this.kind = i2;
        this.title = str;
        this.kitType = kitType;
        this.changedFlags = i;
    }

    @Override // lambdas.BiHandler
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer it = (Composer) obj;
                // A null second argument fails at unboxing with NullPointerException.
                int it2 = (Integer) obj2;
                return PlayKitScreenKt.updatePlayKitScreen(this.title, this.kitType, this.changedFlags, it, it2);
            default:
                Composer it3 = (Composer) obj;
                int it4 = (Integer) obj2;
                return PlayKitScreenKt.renderPlayKitScreen(this.title, this.kitType, this.changedFlags, it3, it4);
        }
    }
}

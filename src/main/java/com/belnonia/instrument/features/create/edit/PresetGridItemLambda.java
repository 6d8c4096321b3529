/*
 * Binds a KitPresets value. On each invoke inside a lazy grid item, it forwards that value, with
 * the item scope, the Composer and the unboxed change flags, to a header composable.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;

public final class PresetGridItemLambda implements ra.q_2 {
    public final int variant;
    public final KitPresets presets;

    public PresetGridItemLambda(KitPresets presets, int variant) {
        this.variant = variant;
        this.presets = presets;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        // All three arguments are cast before the switch, so both variants need the same argument
        // types.
        int variant = this.variant;
        LazyGridItemScope lazyGridItemScope = (LazyGridItemScope) p1;
        Composer composer = (Composer) p2;
        int changed = (Integer) p3;
        // 0 builds the image-picker preset header; any other value builds the sound picker kit
        // name header.
        switch (variant) {
            case 0:
                return ImagePickerDialogKt.presetKitHeader(this.presets, lazyGridItemScope, composer, changed);
            default:
                return SoundPickerDialogKt.KitNameHeader(this.presets, lazyGridItemScope, composer, changed);
        }
    }
}

/*
 * Captures a label, two ints and a variant. On each invoke, it forwards them, with the Composer
 * and the unboxed change flags, to one of three composable functions.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.shared.ExpandableSearchBarKt;

import ra.p_2;

public final class LabelIndexComposableLambda implements p_2 {
    public final int variant;
    public final String label;
    public final int firstIndex;
    public final int secondIndex;

    /**
     * Takes the two ints first and the label last. Invoke still passes them on as label,
     * firstIndex, secondIndex.
     */
    public LabelIndexComposableLambda(int firstIndex, int secondIndex, int variant, String label) {
        this.variant = variant;
        this.label = label;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int variant = this.variant;
        Composer composer = (Composer) p1;
        int changed = (Integer) p2;
        // Variants 0 and 1 stay on the edit-kit screen. Every other value, such as 2, goes to the
        // search bar menu label.
        switch (variant) {
            case 0:
                return EditKitScreenKt.reinvokeEditKitScreen(this.label, this.firstIndex, this.secondIndex, composer, changed);
            case 1:
                return EditKitScreenKt.updateEditKitScreen(this.label, this.firstIndex, this.secondIndex, composer, changed);
            default:
                return ExpandableSearchBarKt.communityMenuItemLabel(this.label, this.firstIndex, this.secondIndex, composer, changed);
        }
    }
}

/*
 * Stores two float offsets. When invoked with a Density, it passes the offsets and that Density to
 * one of two offset builders, so each result depends on the density supplied at call time.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.ui.unit.Density;

import com.belnonia.instrument.features.play.PlayKitScreenKt;

import ra.l_2;

public final class DensityOffsetLambda implements l_2 {
    public final int variant;
    public final float startOffset;
    public final float endOffset;

    public DensityOffsetLambda(float startOffset, float endOffset, int variant) {
        this.variant = variant;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final Object invoke(Object p1) {
        // Variant 0 gives the edit-screen pad offset; any other value gives the play-screen one.
        // Either way the single argument must be a Density, or the cast throws ClassCastException.
        switch (this.variant) {
            case 0:
                return EditKitContentKt.toPadIntOffset(this.startOffset, this.endOffset, (Density) p1);
            default:
                return PlayKitScreenKt.padOffset(this.startOffset, this.endOffset, (Density) p1);
        }
    }
}

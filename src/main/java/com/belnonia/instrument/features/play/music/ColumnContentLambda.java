/*
 * Implements Kotlin's three-argument Function3 so that it can serve as column content. invoke
 * receives the ColumnScope, Composer and int flag and forwards them, together with a stored
 * function and argument, to one of two composables. Kind 0 renders a music item, reading content
 * as Function0 and argument as Music. Any other kind renders a benefit card, reading content as
 * Function2 and argument as String.
 */
package com.belnonia.instrument.features.play.music;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.play.Music;
import com.belnonia.instrument.features.premium.PremiumActiveScreenKt;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ColumnContentLambda implements Function3 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    /**
     * Typed as the common Function supertype because the two branches cast it to different
     * arities.
     */
    public final Function content;
    public final Object argument;

    public ColumnContentLambda(final Function content, final Object argument, final int kind) {
        this.kind = kind;
        this.content = content;
        this.argument = argument;
    }

    /**
     * o is cast to ColumnScope, o2 to Composer, and o3 is unboxed from Integer.
     */
    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        switch (this.kind) {
            default: {
                return PremiumActiveScreenKt.benefitCardContent((Function2) this.content, (String) this.argument, (ColumnScope) o, (Composer) o2, (int) o3);
            }
            case 0: {
                return MusicSelectorContentKt.renderMusicItemContent((Function0) this.content, (Music) this.argument, (ColumnScope) o, (Composer) o2, (int) o3);
            }
        }
    }
}

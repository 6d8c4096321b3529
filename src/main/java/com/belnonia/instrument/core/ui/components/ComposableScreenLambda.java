/*
 * Holds six captured values and two int words. On invoke it passes them all, followed by the
 * Composer and Integer arguments, to SideMenuKt.c when the selector is 0, or to
 * AudioTabContentKt.f for any other value. Unlike the other classes here, the selector is the last
 * constructor argument. Callers must order the captured values to match the casts of the branch
 * they select.
 */
package com.belnonia.instrument.core.ui.components;

import com.belnonia.instrument.features.play.audio.AudioTabContentKt;

// Shared (Composer, changed flags) lambda holding captured values; the selector picks the body.
public final class ComposableScreenLambda implements ra.p_2 {
    public final int selector;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Declared as da.c_2 for both branches. Branch 0 casts it to ra.a_2 and the other branch to
     * ra.l_2, so the object must satisfy the chosen branch's cast or invoke throws
     * ClassCastException.
     */
    public final da.c_2 fourth;
    public final Object fifth;
    public final Object sixth;
    public final int changedBits;
    public final int changedBits2;

    public ComposableScreenLambda(Object first, Object second, Object third, da.c_2 fourth, Object fifth, Object sixth, int changedBits, int changedBits2, int s) {
        this.selector = s;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch(this.selector) {
        case 0: return SideMenuKt.c((String) this.first, (String) this.second, (String) this.third, (ra.a_2) this.fourth, (androidx.compose.ui.graphics.vector.ImageVector) this.fifth, (java.util.List) this.sixth, changedBits, changedBits2, (androidx.compose.runtime.Composer) arg1, (Integer) arg2);
        default: return AudioTabContentKt.f((com.belnonia.instrument.features.play.loops.LoopsTabViewModel) this.first, (com.belnonia.instrument.features.play.recordings.RecordingsListViewModel) this.second, (com.belnonia.instrument.features.play.music.MusicSelectorViewModel) this.third, (ra.l_2) this.fourth, (ra.p_2) this.fifth, (androidx.compose.ui.Modifier) this.sixth, changedBits, changedBits2, (androidx.compose.runtime.Composer) arg1, (Integer) arg2);
        }
    }
}

/*
 * Adapts eight targets that take a Composer, from the pad resize dialog and play screen to the
 * music selector, avatar and profile pickers, loop selector and main scaffold, to one two-argument
 * invoke. The three captured objects are held as untyped fields and cast to the chosen target's
 * parameter types only when invoke runs. A wrong pairing of kind and captured values therefore
 * fails with a ClassCastException at call time, not at construction. Every target receives the
 * captured int, then the composer and the unboxed integer passed to invoke, as its last three
 * arguments.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.core.config.InstrumentConfig;
import com.belnonia.instrument.features.auth.AuthRepository;
import com.belnonia.instrument.features.create.EditablePad;
import com.belnonia.instrument.features.play.Music;
import com.belnonia.instrument.features.play.PlayKitScreenKt;
import com.belnonia.instrument.features.play.instrument.LoopSelectorDialogKt;
import com.belnonia.instrument.features.play.music.MusicSelectorContentKt;
import com.belnonia.instrument.features.profile.AvatarDialogKt;
import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;
import com.belnonia.instrument.shared.repository.DefaultKitRepository;
import com.belnonia.instrument.ui.MainScaffoldKt;

import java.util.List;
import java.util.Set;

import ra.l_2;
import ra.p_2;

/**
 * Composable lambda shared by several screens. It captures three values
 * plus the caller's changed bits and forwards them, together with the
 * composer, to the composable selected by [kind].
 */
public final class MultiScreenContentLambda implements p_2 {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    /**
     * Captured once and passed to every call unchanged, unlike the integer that arrives fresh as
     * invoke's second argument.
     */
    public final int changedBits;

    public MultiScreenContentLambda(Object primary, Object secondary, Object tertiary, int changedBits, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.changedBits = changedBits;
    }

    /**
     * Variant whose second argument fills the third slot and whose
     * function argument fills the second slot.
     */
    public MultiScreenContentLambda(Object primary, Object tertiary, ra.a_2 secondary, int changedBits, int kind) {
        // Overload resolution picks this constructor whenever the third argument's static type is
        // ra.a_2, so that function lands in secondary. Kinds 4 and 5 pass tertiary ahead of
        // secondary, matching this ordering.
        this.kind = kind;
        this.primary = primary;
        this.tertiary = tertiary;
        this.secondary = secondary;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Example: kind 3 calls renderMusicList with primary as List, secondary and tertiary as
        // l_2, then changedBits, the composer and the unboxed int. Any kind above 6, or a negative
        // one, reaches invokeMainScaffold.
        switch (kind) {
            case 0:
                // The second invoke argument is unboxed with intValue(), so a null there throws
                // NullPointerException before the target runs.
                return ResizePadDialogKt.recomposeDialog(
                        (EditablePad) primary,
                        (ra.a_2) secondary,
                        (p_2) tertiary,
                        changedBits,
                        (Composer) first,
                        ((Integer) second).intValue());
            case 1:
                return PlayKitScreenKt.renderPadsContainer(
                        (String) primary,
                        (List) secondary,
                        (l_2) tertiary,
                        changedBits,
                        (Composer) first,
                        ((Integer) second).intValue());
            case 2:
                return MusicSelectorContentKt.renderMusicItem(
                        (Music) primary,
                        (ra.a_2) secondary,
                        (ra.a_2) tertiary,
                        changedBits,
                        (Composer) first,
                        ((Integer) second).intValue());
            case 3:
                return MusicSelectorContentKt.renderMusicList(
                        (List) primary,
                        (l_2) secondary,
                        (l_2) tertiary,
                        changedBits,
                        (Composer) first,
                        ((Integer) second).intValue());
            case 4:
                return AvatarDialogKt.avatarDialogRecompose(
                        (String) primary,
                        (String) tertiary,
                        (ra.a_2) secondary,
                        changedBits,
                        (Composer) first,
                        ((Integer) second).intValue());
            case 5:
                return ProfileCompletionScreenKt.socialPlatformPicker(
                        (Set) primary,
                        (l_2) tertiary,
                        (ra.a_2) secondary,
                        changedBits,
                        (Composer) first,
                        ((Integer) second).intValue());
            case 6:
                return LoopSelectorDialogKt.loopSelectorDialogEntry(
                        (InstrumentConfig) primary,
                        (ra.a_2) secondary,
                        (l_2) tertiary,
                        changedBits,
                        (Composer) first,
                        ((Integer) second).intValue());
            // Unlike most other branches, the default casts all three captured slots to
            // non-function types: config, kit repository and auth repository.
            default:
                return MainScaffoldKt.invokeMainScaffold(
                        (InstrumentConfig) primary,
                        (DefaultKitRepository) secondary,
                        (AuthRepository) tertiary,
                        changedBits,
                        (Composer) first,
                        ((Integer) second).intValue());
        }
    }
}

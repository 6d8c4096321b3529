/*
 * Routes a three-argument invocation to the kit header's dropdown menu, a recording's content
 * block or the profile suggestions body, chosen by a final kind code. The five captured slots are
 * untyped and cast per branch, so each kind needs its captured values in the order its target
 * expects. The invocation's first argument is a ColumnScope for kinds 0 and 1 but PaddingValues
 * for every other kind. The last two arguments are the composer and an Integer that is unboxed.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.play.recordings.ExportState;
import com.belnonia.instrument.features.play.recordings.RecordingProjectMetadata;
import com.belnonia.instrument.features.play.recordings.RecordingsListScreenKt;
import com.belnonia.instrument.features.profile.ProfileDiscoveryViewModel;
import com.belnonia.instrument.features.profile.ProfileSuggestionsScreenKt;

import ra.l_2;

/**
 * Shared three-argument composable content lambda that carries five
 * captured values from the enclosing composable.
 */
public final class ScreenContentLambda2 implements ra.q_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public ScreenContentLambda2(
            Object first,
            Object second,
            Object third,
            Object fourth,
            Object fifth,
            int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (kind) {
            case 0:
                // Kind 0 casts all five captured values to ra.a_2, so the header menu receives
                // five separate callbacks and no state.
                return EditKitHeaderKt.dropdownMenuContent(
                        (ra.a_2) this.first,
                        (ra.a_2) this.second,
                        (ra.a_2) this.third,
                        (ra.a_2) this.fourth,
                        (ra.a_2) this.fifth,
                        (ColumnScope) first,
                        (Composer) second,
                        ((Integer) third).intValue());
            case 1:
                return RecordingsListScreenKt.buildRecordingContent(
                        (RecordingProjectMetadata) this.first,
                        (l_2) this.second,
                        (l_2) this.third,
                        (ExportState) this.fourth,
                        (MutableState) this.fifth,
                        (ColumnScope) first,
                        (Composer) second,
                        ((Integer) third).intValue());
            // Any kind other than 0 or 1, negative ones included, lands here and needs State
            // objects in the first, second and fifth slots.
            default:
                return ProfileSuggestionsScreenKt.renderBody(
                        (State) this.first,
                        (State) this.second,
                        (ProfileDiscoveryViewModel) this.third,
                        (s3.c0_2) this.fourth,
                        (State) this.fifth,
                        (PaddingValues) first,
                        (Composer) second,
                        ((Integer) third).intValue());
        }
    }
}

/*
 * Adapts two composable content functions to Function2(Composer, Integer). Each constructor fixes
 * kind: the recording-metadata constructor sets 0, and the Map/Set constructor sets 1. The fields
 * are shared between the two uses and hold different types depending on kind. invoke casts them
 * back and appends the Composer and the unboxed Integer it receives.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;

import java.util.Map;
import java.util.Set;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RecordingsListScreenLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;
    /**
     * Holds a RecordingProjectMetadata when kind is 0 and a Map when kind is 1.
     */
    public final Object first;
    /**
     * Used by both kinds. It is passed as the second argument of recordingItemContent and as the
     * fifth argument of profileCompletionFormContent.
     */
    public final Function1 callback;
    /**
     * Holds the second Function1 callback for kind 0 and a Set for kind 1.
     */
    public final Object second;
    /**
     * Declared as Function so it can hold the third Function1 for kind 0 and a Function2 for kind
     * 1; invoke casts it back to the matching type.
     */
    public final Function third;
    /**
     * Holds an ExportState for kind 0 and a Function0 for kind 1.
     */
    public final Object fourth;
    /**
     * Captured once and forwarded unchanged. It is separate from the Integer that invoke receives
     * as its second argument.
     */
    public final int changed;

    /**
     * Sets kind to 0 regardless of the caller, so the int parameter is stored as changed and does
     * not select a branch.
     */
    public RecordingsListScreenLambda(RecordingProjectMetadata recordingProjectMetadata, Function1 callback, Function1 secondCallback, Function1 thirdCallback, ExportState exportState, int i) {
        this.kind = 0;
        this.first = recordingProjectMetadata;
        this.callback = callback;
        this.second = secondCallback;
        this.third = thirdCallback;
        this.fourth = exportState;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // For example, invoke(composer, 7) ends the call with the composer and the unboxed
                // value 7, after the captured changed value.
                return RecordingsListScreenKt.recordingItemContent((RecordingProjectMetadata) this.first, this.callback, (Function1) this.second, (Function1) this.third, (ExportState) this.fourth, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return ProfileCompletionScreenKt.profileCompletionFormContent((Map) this.first, (Set) this.second, (Function2) this.third, (Function0) this.fourth, this.callback, this.changed, (Composer) obj, ((Integer) obj2).intValue());
        }
    }

    /**
     * Sets kind to 1; the int parameter becomes changed, just as in the other constructor.
     */
    public RecordingsListScreenLambda(Map map, Set set, Function2 function2, Function0 function0, Function1 function1, int i) {
        this.kind = 1;
        this.first = map;
        this.second = set;
        this.third = function2;
        this.fourth = function0;
        this.callback = function1;
        this.changed = i;
    }
}

/*
 * Packs five untyped values into a no-argument action whose meaning depends on kind. Kind 0 calls
 * captureKitScreenshot with a b0_2, a Density, the view model, a Context and a Configuration. Kind
 * 1 calls onRecordingProjectAction with a Function3, the metadata and three MutableState holders.
 * Any other kind calls onUserTaskAction. The five-argument constructor always builds kind 2, while
 * the six-argument one takes kind from the caller.
 */
package com.belnonia.instrument.features.create.edit;

import android.content.Context;
import android.content.res.Configuration;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.unit.Density;

import com.belnonia.instrument.features.play.recordings.RecordingProjectMetadata;
import com.belnonia.instrument.features.play.recordings.RecordingsTabContentKt;
import com.belnonia.instrument.features.play.tasks.UserTask;
import com.belnonia.instrument.features.play.tasks.UserTaskDialogKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import ld.b0_2;

public final class EditKitTaskAction implements Function0 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    /**
     * The slots first to fifth are cast in order to each target's parameters, so their types must
     * follow the branch in invoke for the kind used.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Needed for kinds 0 and 1, since the typed constructor always sets kind 2.
     */
    public EditKitTaskAction(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return EditKitScreenKt.captureKitScreenshot((b0_2) this.first, (Density) this.second, (EditKitViewModel) this.third, (Context) this.fourth, (Configuration) this.fifth);
            case 1:
                return RecordingsTabContentKt.onRecordingProjectAction((Function3) this.first, (RecordingProjectMetadata) this.second, (MutableState) this.third, (MutableState) this.fourth, (MutableState) this.fifth);
            default:
                // Kind 2 and every unlisted kind end up here, with fourth as the Function3 and
                // fifth as a String.
                return UserTaskDialogKt.onUserTaskAction((UserTask) this.first, (Context) this.second, (b0_2) this.third, (Function3) this.fourth, (String) this.fifth);
        }
    }

    /**
     * Sets kind 2 and fills the slots in parameter order, matching the casts of the default
     * branch.
     */
    public EditKitTaskAction(UserTask userTask, Context context, b0_2 scope, Function3 content, String text) {
        this.kind = 2;
        this.first = userTask;
        this.second = context;
        this.third = scope;
        this.fourth = content;
        this.fifth = text;
    }
}

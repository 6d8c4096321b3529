/*
 * Defers one of five dialog composables, picked by kind, each taking five captured values plus the
 * Composer and int from Compose. Kinds 0 and 1 build the unlock-kit dialog content and surface,
 * kinds 2 and 3 the loop dialog surface and content, and any other kind the remix project error
 * content. The five Object fields are reused across kinds, so invoke() casts them by kind.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.features.play.Loop;
import com.belnonia.instrument.features.play.loops.UnlockLoopDialogKt;
import com.belnonia.instrument.features.play.recordings.RecordingProjectMetadata;
import com.belnonia.instrument.features.play.recordings.RecordingsTabContentKt;

import lambdas.Action;
import lambdas.BiHandler;
import lambdas.ComposableContent;

public final class KitDialogComposable implements BiHandler {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * A ScrollState for kinds 0 and 3, a Modifier for kinds 1 and 2, and a ComposableContent for
     * the default case.
     */
    public final Object scroll;
    /**
     * A Kit for kinds 0 and 1, a Loop for kinds 2 and 3, and a RecordingProjectMetadata otherwise.
     */
    public final Object kit;
    /**
     * onConfirm, onDismiss and onCancel hold Action callbacks for kinds 0 to 3 but MutableState
     * objects in the default case.
     */
    public final Object onConfirm;
    public final Object onDismiss;
    public final Object onCancel;

    /**
     * Kind comes last, and the five values must be given in the order the chosen branch casts
     * them. For example, kind 1 expects (Modifier, Kit, Action, Action, Action, 1).
     */
    public KitDialogComposable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.kind = i;
        this.scroll = obj;
        this.kit = obj2;
        this.onConfirm = obj3;
        this.onDismiss = obj4;
        this.onCancel = obj5;
    }

    @Override // lambdas.BiHandler
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer it = (Composer) obj;
                int it2 = (Integer) obj2;
                return UnlockKitDialogKt.buildDialogContent((ScrollState) this.scroll, (Kit) this.kit, (Action) this.onConfirm, (Action) this.onDismiss, (Action) this.onCancel, it, it2);
            case 1:
                Composer it3 = (Composer) obj;
                int it4 = (Integer) obj2;
                // Kinds 0 and 1 take the same captured values apart from the first, so they differ
                // only in whether scroll holds a ScrollState or a Modifier.
                return UnlockKitDialogKt.buildDialogSurface((Modifier) this.scroll, (Kit) this.kit, (Action) this.onConfirm, (Action) this.onDismiss, (Action) this.onCancel, it3, it4);
            case 2:
                Composer it5 = (Composer) obj;
                int it6 = (Integer) obj2;
                // Kinds 2 and 3 mirror kinds 1 and 0 for a Loop: 2 builds the surface from a
                // Modifier and 3 builds the content from a ScrollState.
                return UnlockLoopDialogKt.buildLoopDialogSurface((Modifier) this.scroll, (Loop) this.kit, (Action) this.onConfirm, (Action) this.onDismiss, (Action) this.onCancel, it5, it6);
            case 3:
                Composer it7 = (Composer) obj;
                int it8 = (Integer) obj2;
                return UnlockLoopDialogKt.buildLoopDialogContent((ScrollState) this.scroll, (Loop) this.kit, (Action) this.onConfirm, (Action) this.onDismiss, (Action) this.onCancel, it7, it8);
            // Any kind outside 0 to 3 reaches this branch and requires MutableState in the last
            // three fields.
            default:
                Composer it9 = (Composer) obj;
                int it10 = (Integer) obj2;
                return RecordingsTabContentKt.remixProjectErrorContent((ComposableContent) this.scroll, (RecordingProjectMetadata) this.kit, (MutableState) this.onConfirm, (MutableState) this.onDismiss, (MutableState) this.onCancel, it9, it10);
        }
    }
}

/*
 * Runs one of three no-argument actions, each receiving the captured onAction callback and
 * RecordingProjectMetadata. Kinds 0 and 1 go to two RecordingsListScreenKt handlers; any other
 * value goes to RecordingsTabContentKt.execAndNull. Unlike MetadataActionLambda, it carries no
 * MutableState.
 */
package com.belnonia.instrument.features.play.recordings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MetadataLambda implements Function0 {
    // Selects which action invoke() forwards to.
    public final int kind;
    public final Function1 onAction;
    public final RecordingProjectMetadata metadata;

    public MetadataLambda(final Function1 onAction, final RecordingProjectMetadata recordingProjectMetadata, final int kind) {
        this.kind = kind;
        this.onAction = onAction;
        this.metadata = recordingProjectMetadata;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                // Returns whatever execAndNull returns; the Object return type is what lets this
                // class stand in for a Function0.
                return RecordingsTabContentKt.execAndNull(this.onAction, this.metadata);
            }
            case 0: {
                return RecordingsListScreenKt.runRecordingAction(this.onAction, this.metadata);
            }
            case 1: {
                return RecordingsListScreenKt.runRecordingItemAction(this.onAction, this.metadata);
            }
        }
    }
}

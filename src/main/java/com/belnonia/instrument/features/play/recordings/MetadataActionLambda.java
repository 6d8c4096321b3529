/*
 * Captures an action callback, a RecordingProjectMetadata and a MutableState so that a no-argument
 * callback can later run one of two handlers. Kind 0 calls RecordingsListScreenKt.renderTopAppBar;
 * any other value calls RecordingsTabContentKt.renderPublishedTitle. Both handlers receive the
 * three captured values in the same order.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MetadataActionLambda implements Function0 {
    // Selects which action invoke() forwards to.
    public final int kind;
    public final Function1 onAction;
    public final RecordingProjectMetadata metadata;
    /**
     * Held by reference, so a handler that writes to it changes the value seen by every other
     * holder of the same state.
     */
    public final MutableState state;

    public MetadataActionLambda(final Function1 onAction, final RecordingProjectMetadata recordingProjectMetadata, final MutableState state, final int kind) {
        this.kind = kind;
        this.onAction = onAction;
        this.metadata = recordingProjectMetadata;
        this.state = state;
    }

    /**
     * Takes no arguments and no Composer, so it can be passed wherever a Function0 is expected.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                return RecordingsTabContentKt.renderPublishedTitle(this.onAction, this.metadata, this.state);
            }
            case 0: {
                return RecordingsListScreenKt.renderTopAppBar(this.onAction, this.metadata, this.state);
            }
        }
    }
}

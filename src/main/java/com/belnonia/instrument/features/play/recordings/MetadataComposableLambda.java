/*
 * Carries the same three captured values as MetadataActionLambda but runs as a composable. Compose
 * supplies the Composer and an int flag, which follow onAction, metadata and state into the
 * target. Kind 0 renders RecordingsListScreenKt.renderDialogSection; any other value renders
 * RecordingsTabContentKt.renderDeleteContent.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MetadataComposableLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    public final Function1 onAction;
    public final RecordingProjectMetadata metadata;
    public final MutableState state;

    public MetadataComposableLambda(final Function1 onAction, final RecordingProjectMetadata recordingProjectMetadata, final MutableState state, final int kind) {
        this.kind = kind;
        this.onAction = onAction;
        this.metadata = recordingProjectMetadata;
        this.state = state;
    }

    /**
     * The Composer cast and the Integer unboxing happen inside each branch's call, after kind has
     * chosen the target.
     */
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                return RecordingsTabContentKt.renderDeleteContent(this.onAction, this.metadata, this.state, (Composer) o, (int) o2);
            }
            case 0: {
                return RecordingsListScreenKt.renderDialogSection(this.onAction, this.metadata, this.state, (Composer) o, (int) o2);
            }
        }
    }
}

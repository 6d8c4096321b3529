/*
 * Holds only a RecordingProjectMetadata and renders it through one of two composables when Compose
 * supplies a Composer and an int flag. Kind 0 uses RecordingsListScreenKt.renderRecordingInfo; any
 * other value uses RecordingsTabContentKt.renderPublishedIcon.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class MetadataContentLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    public final RecordingProjectMetadata metadata;

    public MetadataContentLambda(final RecordingProjectMetadata recordingProjectMetadata, final int kind) {
        this.kind = kind;
        this.metadata = recordingProjectMetadata;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Catches every kind except 0, including values never used elsewhere.
                return RecordingsTabContentKt.renderPublishedIcon(this.metadata, (Composer) o, (int) o2);
            }
            case 0: {
                return RecordingsListScreenKt.renderRecordingInfo(this.metadata, (Composer) o, (int) o2);
            }
        }
    }
}

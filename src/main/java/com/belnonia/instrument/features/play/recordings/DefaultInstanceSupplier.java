/*
 * Creates, on each call, one of four serializer objects chosen by kind: 0 from RecordingProject, 1
 * from RecordingSession, 2 from TimelineTrack, and any other value from TrackType.
 */
package com.belnonia.instrument.features.play.recordings;

import kotlin.jvm.functions.Function0;

public final class DefaultInstanceSupplier implements Function0 {
    // Selects which serializer invoke() creates.
    public final int kind;

    public DefaultInstanceSupplier(final int kind) {
        this.kind = kind;
    }

    /**
     * Calls the factory again on every invoke; this class caches nothing.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                return TrackType.enumSerializer();
            }
            case 0: {
                return RecordingProject.createTrackListSerializer();
            }
            case 1: {
                return RecordingSession.createSessionSerializer();
            }
            case 2: {
                return TimelineTrack.trackTypeSerializer();
            }
        }
    }
}

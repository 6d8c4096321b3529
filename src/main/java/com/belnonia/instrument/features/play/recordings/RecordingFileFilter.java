/*
 * Lets a file listing apply one of three RecordingRepositoryImpl predicates chosen by kind: 0
 * deleteRecording$isTargetRecording, 1 acceptRecording, and any other value
 * countRecordings$isRecordingFile.
 */
package com.belnonia.instrument.features.play.recordings;

import java.io.File;
import java.io.FileFilter;

public final class RecordingFileFilter implements FileFilter {
    // Selects which filter accept() applies.
    public final int kind;

    public RecordingFileFilter(final int kind) {
        this.kind = kind;
    }

    /**
     * A file is kept exactly when the chosen predicate returns true; the answer is returned
     * unchanged.
     */
    @Override
    public final boolean accept(final File file) {
        switch (this.kind) {
            default: {
                return RecordingRepositoryImpl.countRecordings$isRecordingFile(file);
            }
            case 0: {
                return RecordingRepositoryImpl.deleteRecording$isTargetRecording(file);
            }
            case 1: {
                return RecordingRepositoryImpl.acceptRecording(file);
            }
        }
    }
}

/*
 * Captures one recording and, when invoked with a layout scope, composer and changed integer,
 * forwards them to one of two recording-player content functions. The expected scope depends on
 * kind: a RowScope for the like button and a ColumnScope for the kit section, so the caller must
 * pass the scope that matches the kind it built.
 */
package com.belnonia.instrument.features.community.components;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.community.models.PublishedRecording;

import lambdas.ComposableContent;

/**
 * Scoped composable content that renders part of the recording player for the captured recording
 * (RecordingPlayerDialogKt.likeButtonContent and kitUsedSection).
 */
public final class RecordingThreeArgLambda implements ComposableContent {
    /** 0 = like button content, otherwise kit usage section. */
    public final int kind;
    public final PublishedRecording recording;

    public RecordingThreeArgLambda(PublishedRecording recording, int kind) {
        this.kind = kind;
        this.recording = recording;
    }

    @Override
    public final Object invoke(Object receiver, Object param1, Object param2) {
        switch (kind) {
            case 0: {
                RowScope scope = (RowScope) receiver;
                Composer composer = (Composer) param1;
                int changed = (int) param2;
                return RecordingPlayerDialogKt.likeButtonContent(recording, scope, composer, changed);
            }
            default: {
                // A receiver that is not a ColumnScope throws ClassCastException here.
                ColumnScope scope = (ColumnScope) receiver;
                Composer composer = (Composer) param1;
                int changed = (int) param2;
                return RecordingPlayerDialogKt.kitUsedSection(recording, scope, composer, changed);
            }
        }
    }
}

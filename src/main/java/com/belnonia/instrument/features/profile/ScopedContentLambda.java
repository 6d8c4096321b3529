/*
 * Three-argument composable callback that renders recording, kit or refresh-button content, or a
 * kit card, from one untyped target whose cast depends on kind.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.community.models.PublishedKit;
import com.belnonia.instrument.features.community.models.PublishedRecording;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class ScopedContentLambda implements Function3 {
    public final int kind;
    public final Object target;
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        // Kinds 0 and 1 take a ColumnScope and kind 2 a RowScope as the first argument.
        switch (this.kind) {
            case 0: return ProfileComponentsKt.renderRecordingContent((PublishedRecording) this.target, (ColumnScope) p0, (Composer) p1, ((Integer) p2).intValue());
            case 1: return ProfileComponentsKt.renderKitContent((PublishedKit) this.target, (ColumnScope) p0, (Composer) p1, ((Integer) p2).intValue());
            case 2: return ProfileSuggestionsScreenKt.buildRefreshButtonContent((State) this.target, (RowScope) p0, (Composer) p1, ((Integer) p2).intValue());
             // Here target must be a Function1 and the first argument is the PublishedKit itself
             // rather than a scope, so target and argument swap roles compared with kind 1.
             default: return PublicProfileScreenKt.kitCardContent((Function1) this.target, (PublishedKit) p0, (Composer) p1, ((Integer) p2).intValue());
        }
    }
    public ScopedContentLambda(Object target, int kind) { this.kind = kind; this.target = target; }
}

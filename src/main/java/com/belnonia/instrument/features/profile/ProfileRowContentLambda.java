/*
 * Adapts ten capture-free scoped composables to Function3(scope, Composer, Integer). Most kinds
 * cast the first argument to RowScope. Kind 4 instead expects a LazyGridItemScope for a search
 * grid item, and the default branch expects a PublishedRecording. The caller must therefore pass a
 * first argument whose type matches the kind.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.community.models.PublishedRecording;

import kotlin.jvm.functions.Function3;

public final class ProfileRowContentLambda implements Function3 {
    // Selects which call invoke() makes.
    public final int kind;

    public ProfileRowContentLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object t, Object t2, Object t3) {
        // Kinds 0 to 2 use profile completion rows, 3 profile components, 4 the search grid, 5 to
        // 7 suggestion rows, 8 a public profile row, and anything else the published recording
        // item.
        switch (this.kind) {
            case 0:
                return ComposableSingletons$ProfileCompletionScreenKt.firstRowContent((RowScope) t, (Composer) t2, ((Integer) t3).intValue());
            case 1:
                return ComposableSingletons$ProfileCompletionScreenKt.thirdRowContent((RowScope) t, (Composer) t2, ((Integer) t3).intValue());
            case 2:
                return ComposableSingletons$ProfileCompletionScreenKt.secondRowContent((RowScope) t, (Composer) t2, ((Integer) t3).intValue());
            case 3:
                return ComposableSingletons$ProfileComponentsKt.firstRowContent((RowScope) t, (Composer) t2, ((Integer) t3).intValue());
            case 4:
                // This is the only branch that casts t to LazyGridItemScope; passing a RowScope
                // here throws ClassCastException.
                return ComposableSingletons$ProfileSearchScreenKt.gridItemContent((LazyGridItemScope) t, (Composer) t2, ((Integer) t3).intValue());
            case 5:
                return ComposableSingletons$ProfileSuggestionsScreenKt.secondRowContent((RowScope) t, (Composer) t2, ((Integer) t3).intValue());
            case 6:
                return ComposableSingletons$ProfileSuggestionsScreenKt.thirdRowContent((RowScope) t, (Composer) t2, ((Integer) t3).intValue());
            case 7:
                return ComposableSingletons$ProfileSuggestionsScreenKt.firstRowContent((RowScope) t, (Composer) t2, ((Integer) t3).intValue());
            case 8:
                return ComposableSingletons$PublicProfileScreenKt.firstRowContent((RowScope) t, (Composer) t2, ((Integer) t3).intValue());
            default:
                // Kind 9 and any unlisted value land here, where t is a PublishedRecording rather
                // than a scope.
                return ComposableSingletons$PublicProfileScreenKt.publishedRecordingContent((PublishedRecording) t, (Composer) t2, ((Integer) t3).intValue());
        }
    }
}

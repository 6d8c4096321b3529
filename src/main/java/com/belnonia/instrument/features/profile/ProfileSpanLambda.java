/*
 * Wraps six unrelated one-argument functions as Function1, with the argument type depending on
 * kind. Kinds 0, 1 and 4 apply option settings to an s3.g0_2 value. Kinds 2 and the default derive
 * a key from a ProfileSearchResult for search and suggestion lists. Kind 3 computes a span in a
 * LazyGridItemSpanScope.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope;

import kotlin.jvm.functions.Function1;

public final class ProfileSpanLambda implements Function1 {
    // Selects which call invoke() makes.
    public final int kind;

    public ProfileSpanLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 call two different helpers on the same nested
                // ProfileCompletionScreen class with the same argument type.
                return ProfileCompletionScreenKt$ProfileCompletionScreen$5$1$1$1$1$1.applyFirstOptions((s3.g0_2) obj);
            case 1:
                return ProfileCompletionScreenKt$ProfileCompletionScreen$5$1$1$1$1$1.applySecondOptions((s3.g0_2) obj);
            case 2:
                return ProfileSearchScreenKt.searchResultKey((ProfileSearchResult) obj);
            case 3:
                return ProfileSearchScreenKt.searchItemSpan((LazyGridItemSpanScope) obj);
            case 4:
                return ProfileSuggestionsScreenKt.applySuggestionOptions((s3.g0_2) obj);
            default:
                // Kind 5 and any unlisted value derive the suggestion key, so they need a
                // ProfileSearchResult argument.
                return ProfileSuggestionsScreenKt.suggestionKey((ProfileSearchResult) obj);
        }
    }
}

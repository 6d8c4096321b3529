/*
 * Zero-argument callback that pairs a click function with one ProfileSearchResult and hands both
 * to either onResultSelected or onFollowClicked.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SearchResultActionLambda implements Function0 {
    public final int kind;
    public final Function1 onClick;
    public final ProfileSearchResult result;
    @Override
    public final Object invoke() {
        // Only kind 0 selects the result; every other kind goes to the follow handler, still with
        // the same onClick function.
        switch (this.kind) {
            case 0: return ProfileCardCompactKt.onResultSelected(this.onClick, this.result);
             default: return ProfileCardCompactKt.onFollowClicked(this.onClick, this.result);
        }
    }
    public SearchResultActionLambda(Function1 onClick, ProfileSearchResult result, int kind) { this.kind = kind; this.onClick = onClick; this.result = result; }
}

/*
 * Wraps four one-argument callbacks as Function1 around one captured target whose type depends on
 * kind. Kind 0 forwards a String to a Function2, kind 1 forwards a Throwable along with an
 * AuthViewModel, and kind 2 forwards a search query to a ProfileDiscoveryViewModel. Any other kind
 * opens a PublishedKit using the s3.c0_2 target.
 */
package com.belnonia.instrument.features.profile;

import com.belnonia.instrument.features.auth.AuthViewModel;
import com.belnonia.instrument.features.community.models.PublishedKit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProfileCallbackLambda implements Function1 {
    // Selects which call invoke() makes.
    public final int kind;
    /**
     * Must be a Function2, an AuthViewModel, a ProfileDiscoveryViewModel or an s3.c0_2 for kinds
     * 0, 1, 2 and the rest respectively.
     */
    public final Object target;

    public ProfileCallbackLambda(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return ProfileCompletionScreenKt.forwardInput((Function2) this.target, (String) obj);
            case 1:
                return ProfileScreenKt.onAuthFailure((AuthViewModel) this.target, (Throwable) obj);
            case 2:
                return ProfileSearchScreenKt.onSearchQueryChange((ProfileDiscoveryViewModel) this.target, (String) obj);
            default:
                // Unlike the other branches, the incoming argument comes first and the captured
                // target second.
                return PublicProfileScreenKt.openPublishedKit((PublishedKit) obj, (s3.c0_2) this.target);
        }
    }
}

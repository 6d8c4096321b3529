/*
 * Adapts a three-argument row-content invoke to the user profile row composable, casting the
 * scope, Composer and Integer flag and passing them after the two stored actions and the enabled
 * flag.
 */
package com.belnonia.instrument.features.auth;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import ra.q_2;

public final class RowContentLambda implements q_2 {

    public final ra.a_2 firstAction;

    public final ra.a_2 secondAction;

    public final boolean enabled;

    public RowContentLambda(ra.a_2 firstAction, ra.a_2 secondAction, boolean enabled) {
        this.enabled = enabled;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
    }

    @Override
    public final Object invoke(Object scope, Object composerArg, Object flags) {
        RowScope rowScope = (RowScope) scope;
        Composer composer = (Composer) composerArg;
        int changed = ((Integer) flags).intValue();

        // The order differs from the constructor's: enabled goes first here, then the two actions.
        return UserProfileScreenKt.userProfileRowContent(this.enabled, this.firstAction, this.secondAction, rowScope, composer, changed);
    }
}

/*
 * Holds the captured values for one of two single-argument callbacks and forwards the call's
 * argument to a top-level function chosen by index. The constructor used fixes the index. The form
 * taking a state, scope, view model and text sets 1, which runs the community search. The form
 * taking two actions, text and state sets 0, which runs sign-in result handling.
 */
package com.belnonia.instrument.features.auth;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.community.CommunityScreenKt;
import com.belnonia.instrument.features.community.CommunityViewModel;

import ld.b0_2;

import ra.l_2;

public final class CommunityActionLambda implements l_2 {

    // Selects which captured action runs.
    public final int index;

    public final MutableState state;

    public final Object primary;

    public final Object secondary;

    public final String text;

    public CommunityActionLambda(MutableState state, b0_2 scope, CommunityViewModel viewModel, String text) {
        this.index = 1;
        this.state = state;
        this.primary = scope;
        this.secondary = viewModel;
        this.text = text;
    }

    @Override
    public final Object invoke(Object value) {
        // Any index other than 0 takes the search branch, so primary and secondary are cast back
        // to the types the index-1 constructor stored; a mismatch throws ClassCastException.
        switch (this.index) {
            case 0:
                return LoginScreenKt.handleSignInResult((ra.a_2) this.primary, (l_2) this.secondary, this.text, this.state, (f8.i_2) value);
            default:
                return CommunityScreenKt.launchSearch(this.state, (b0_2) this.primary, (CommunityViewModel) this.secondary, this.text, (String) value);
        }
    }

    public CommunityActionLambda(ra.a_2 onDone, l_2 onResult, String text, MutableState state) {
        this.index = 0;
        this.primary = onDone;
        this.secondary = onResult;
        this.text = text;
        this.state = state;
    }
}

/*
 * Adapts three composables to Function2(Composer, Integer). Kinds 0 and 1 render profile
 * completion content for an EditProfileViewModel, and kind 2 renders the user kit list for a
 * ListUserKitsViewModel. The same fields hold different types depending on which constructor ran,
 * and invoke casts them back per branch. Reading a field with the wrong kind's types therefore
 * throws ClassCastException.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.lifecycle.ViewModel;

import com.belnonia.instrument.features.create.ListUserKitsScreenKt;
import com.belnonia.instrument.features.create.ListUserKitsViewModel;

import kotlin.jvm.functions.Function2;
import ld.b0_2;

public final class ProfileUserKitsContentLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;
    /**
     * Holds the String text for kind 2 and the b0_2 value for kinds 0 and 1.
     */
    public final Object first;
    /**
     * Typed as ViewModel so it can hold either a ListUserKitsViewModel or an EditProfileViewModel;
     * each branch casts it to the one it needs.
     */
    public final ViewModel viewModel;
    /**
     * A MutableState for kind 2 and a UserOnboardingPreferences for kinds 0 and 1.
     */
    public final Object second;
    /**
     * Used by every branch without a cast; it comes first in the list call and fourth in the
     * profile completion calls.
     */
    public final s3.c0_2 navigator;
    public final State firstState;
    public final State secondState;
    public final State thirdState;
    public final State fourthState;
    /**
     * For kind 2 this holds a MutableState, which the default branch casts back and passes as the
     * last captured argument.
     */
    public final State fifthState;

    /**
     * Always sets kind 2. The parameters arrive in the order navigator, text, model, four states
     * and two mutable states, and invoke restores that same order when calling
     * listUserKitsContent.
     */
    public ProfileUserKitsContentLambda(s3.c0_2 navigator, String text, ListUserKitsViewModel listUserKitsViewModel, State state, State state2, State state3, State state4, MutableState mutableState, MutableState mutableState2) {
        this.kind = 2;
        this.navigator = navigator;
        this.first = text;
        this.viewModel = listUserKitsViewModel;
        this.firstState = state;
        this.secondState = state2;
        this.thirdState = state3;
        this.fourthState = state4;
        this.second = mutableState;
        this.fifthState = mutableState2;
    }

    /**
     * Takes kind from the last parameter. It should only be given 0 or 1, because any other value
     * reaches the default branch, which casts the b0_2 value to String.
     */
    public ProfileUserKitsContentLambda(b0_2 scope, EditProfileViewModel editProfileViewModel, UserOnboardingPreferences userOnboardingPreferences, s3.c0_2 navigator, State state, State state2, State state3, State state4, State state5, int i) {
        this.kind = i;
        this.first = scope;
        this.viewModel = editProfileViewModel;
        this.second = userOnboardingPreferences;
        this.navigator = navigator;
        this.firstState = state;
        this.secondState = state2;
        this.thirdState = state3;
        this.fourthState = state4;
        this.fifthState = state5;
    }

    @Override
    public final Object invoke(Object t, Object t2) {
        switch (this.kind) {
            // Branches 0 and 1 unpack the same fields in the same way and differ only in which
            // ProfileCompletionScreenKt function they call.
            case 0: {
                b0_2 scope = (b0_2) this.first;
                EditProfileViewModel model = (EditProfileViewModel) this.viewModel;
                UserOnboardingPreferences preferences = (UserOnboardingPreferences) this.second;
                return ProfileCompletionScreenKt.profileCompletionContent(scope, model, preferences, this.navigator, this.firstState, this.secondState, this.thirdState, this.fourthState, this.fifthState, (Composer) t, ((Integer) t2).intValue());
            }
            case 1: {
                b0_2 scope = (b0_2) this.first;
                EditProfileViewModel model = (EditProfileViewModel) this.viewModel;
                UserOnboardingPreferences preferences = (UserOnboardingPreferences) this.second;
                return ProfileCompletionScreenKt.profileCompletionStepContent(scope, model, preferences, this.navigator, this.firstState, this.secondState, this.thirdState, this.fourthState, this.fifthState, (Composer) t, ((Integer) t2).intValue());
            }
            // Reached for kind 2 and for any value other than 0 or 1; it expects the field types
            // set by the first constructor.
            default: {
                String text = (String) this.first;
                ListUserKitsViewModel model = (ListUserKitsViewModel) this.viewModel;
                MutableState mutableState = (MutableState) this.second;
                MutableState mutableState2 = (MutableState) this.fifthState;
                // Both MutableState arguments follow the four plain State values, matching the
                // first constructor's parameter order.
                return ListUserKitsScreenKt.listUserKitsContent(this.navigator, text, model, this.firstState, this.secondState, this.thirdState, this.fourthState, mutableState, mutableState2, (Composer) t, ((Integer) t2).intValue());
            }
        }
    }
}

/*
 * Captures the state for one of two screens' content and supplies it later from a three-argument
 * invoke. The first constructor fixes variant 0 for the edit-kit content; the second fixes variant
 * 1 for the public profile content. The shared Object fields hold different types for each variant
 * and are cast back in invoke, while navigation keeps the same type in both.
 */
package com.belnonia.instrument.features.create.edit;

import android.content.Context;
import android.content.res.Configuration;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;
import androidx.compose.ui.unit.Density;

import com.belnonia.instrument.core.config.InstrumentConfig;
import com.belnonia.instrument.features.profile.PublicProfileScreenKt;
import com.belnonia.instrument.features.profile.PublicProfileViewModel;

public final class ScreenContentLambda implements ra.q_2 {
    /**
     * configOrAction holds an InstrumentConfig or an action. textOrModel holds a String or the
     * profile view model. The last four Object fields hold the Context, scope, Density and
     * Configuration for variant 0, or four State values for variant 1.
     */
    public final int variant;
    public final Object configOrAction;
    public final Object textOrModel;
    public final s3.c0_2 navigation;
    public final Object contextOrState;
    public final Object extraOrState;
    public final Object densityOrState;
    public final Object configurationOrState;

    /**
     * Sets variant 0. The scope goes into extraOrState and the Configuration into
     * configurationOrState, the slots case 0 reads them from.
     */
    public ScreenContentLambda(InstrumentConfig instrumentConfig, String text, s3.c0_2 navigation, Context context, ld.b0_2 scope, Density density, Configuration configuration) {
        this.variant = 0;
        this.configOrAction = instrumentConfig;
        this.textOrModel = text;
        this.navigation = navigation;
        this.contextOrState = context;
        this.extraOrState = scope;
        this.densityOrState = density;
        this.configurationOrState = configuration;
    }

    /**
     * Sets variant 1. The first State goes to contextOrState and the next three to extraOrState,
     * densityOrState and configurationOrState, the order the default case passes them on in.
     */
    public ScreenContentLambda(ra.a_2 action, PublicProfileViewModel publicProfileViewModel, State state, s3.c0_2 navigation, State state2, State state3, State state4) {
        this.variant = 1;
        this.configOrAction = action;
        this.textOrModel = publicProfileViewModel;
        this.contextOrState = state;
        this.navigation = navigation;
        this.extraOrState = state2;
        this.densityOrState = state3;
        this.configurationOrState = state4;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        // Any variant other than 0 is read with the profile layout, which only the second
        // constructor stores.
        switch (this.variant) {
            case 0: {
                InstrumentConfig instrumentConfig = (InstrumentConfig) this.configOrAction;
                String text = (String) this.textOrModel;
                Context context = (Context) this.contextOrState;
                ld.b0_2 scope = (ld.b0_2) this.extraOrState;
                Density density = (Density) this.densityOrState;
                Configuration configuration = (Configuration) this.configurationOrState;
                // Case 0 reads the first argument as a String input, while the default case reads
                // it as PaddingValues.
                String input = (String) p1;
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                return EditKitScreenKt.editKitContent(instrumentConfig, text, this.navigation, context, scope, density, configuration, input, composer, changed);
            }
            default: {
                ra.a_2 action = (ra.a_2) this.configOrAction;
                PublicProfileViewModel publicProfileViewModel = (PublicProfileViewModel) this.textOrModel;
                State state = (State) this.contextOrState;
                State state2 = (State) this.extraOrState;
                State state3 = (State) this.densityOrState;
                State state4 = (State) this.configurationOrState;
                PaddingValues paddingValues = (PaddingValues) p1;
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                // The states keep their constructor order, with navigation passed between the
                // first and second State.
                return PublicProfileScreenKt.publicProfileScaffoldContent(action, publicProfileViewModel, state, this.navigation, state2, state3, state4, paddingValues, composer, changed);
            }
        }
    }
}

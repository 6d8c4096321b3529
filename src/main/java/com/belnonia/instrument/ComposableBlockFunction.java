/*
 * Packs the arguments for one of two composable bodies into a single two-argument function, so
 * Compose can call it later with a Composer and an int. Each constructor fixes switching_field and
 * fills the shared fields. invoke() casts those fields back to the types the chosen body expects
 * and passes its own two arguments on as the Composer and the int. The same field holds different
 * types in each mode, so the constructor and the matching invoke() case must agree on which slot
 * holds what.
 */
package com.belnonia.instrument;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.core.config.InstrumentConfig;
import com.belnonia.instrument.features.auth.SupabaseAuthRepository;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.play.loops.LoopsTabViewModel;
import com.belnonia.instrument.features.premium.PremiumRepository;
import com.belnonia.instrument.shared.repository.DefaultKitRepository;

import lambdas.Function1;
import lambdas.Function2;

public final class ComposableBlockFunction implements Function2 {

    /**
     * Holds the second MutableState in mode 0 and the LoopsTabViewModel in mode 1.
     */
    public final Object action3;
    public final Object action1;
    public final MutableState action2;
    public final State state;
    public final Object firstExtra;
    public final Object secondExtra;
    public final Object thirdExtra;
    // Selects which composable invoke() runs.
    public final int switching_field;

    /**
     * Sets mode 0, so an instance built here always calls instrumentContent.
     */
    public ComposableBlockFunction(PremiumRepository premiumRepository, MutableState mutableState, MutableState mutableState2, State state, InstrumentConfig instrumentConfig, DefaultKitRepository defaultKitRepository, SupabaseAuthRepository supabaseAuthRepository) {
        this.switching_field = 0;
        this.action1 = premiumRepository;
        this.action2 = mutableState;
        this.action3 = mutableState2;
        this.state = state;
        this.firstExtra = instrumentConfig;
        this.secondExtra = defaultKitRepository;
        this.thirdExtra = supabaseAuthRepository;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // A field whose stored type does not match its cast fails with ClassCastException when
        // invoke() runs, not at construction.
        switch (this.switching_field) {
            case 0:
                return InstrumentRootKt.instrumentContent((PremiumRepository) this.action1, this.action2, (MutableState) this.action3, this.state, (InstrumentConfig) this.firstExtra, (DefaultKitRepository) this.secondExtra, (SupabaseAuthRepository) this.thirdExtra, (Composer) p1, ((Integer) p2).intValue());
            default:
                // Reached by any switching_field other than 0; the second constructor sets it to
                // 1.
                return LoopsTabContentKt.invokeTabBody((Function1) this.action1, (LoopsTabViewModel) this.action3, this.state, (State) this.firstExtra, (State) this.secondExtra, (State) this.thirdExtra, this.action2, (Composer) p1, ((Integer) p2).intValue());
        }
    }

    public ComposableBlockFunction(Function1 function1, LoopsTabViewModel loopsTabViewModel, State state, State state2, State state3, State state4, MutableState mutableState) {
        this.switching_field = 1;
        this.action1 = function1;
        this.action3 = loopsTabViewModel;
        this.state = state;
        this.firstExtra = state2;
        this.secondExtra = state3;
        this.thirdExtra = state4;
        this.action2 = mutableState;
    }
}

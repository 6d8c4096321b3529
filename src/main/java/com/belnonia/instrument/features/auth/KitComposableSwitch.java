/*
 * Stores four captured objects plus two ints and, when invoked with a Composer and an Integer
 * flag, calls one of five kit, premium, login or search-bar composables by index. Slot meanings
 * vary by branch: second is a Modifier in every branch except 1, where it is a String, and third
 * and fourth hold callbacks or text depending on the target. Three constructors fill the slots in
 * different orders, so the branch's casts, not the field names, decide what each slot must hold.
 */
package com.belnonia.instrument.features.auth;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.features.play.kits.KitCenterViewModel;
import com.belnonia.instrument.features.play.kits.KitsTabContentKt;
import com.belnonia.instrument.features.play.kits.PremiumKitDialogKt;
import com.belnonia.instrument.features.premium.BuyPremiumScreenKt;
import com.belnonia.instrument.features.premium.PremiumViewModel;
import com.belnonia.instrument.shared.ExpandableSearchBarKt;

import ra.l_2;
import ra.p_2;

public final class KitComposableSwitch implements p_2 {

    // Selects which composable call runs.
    public final int index;

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public final int changed;

    public final int defaults;

    /**
     * Stores the Modifier in second. This form suits indexes 0, 2, 3 and the default, which all
     * cast second to Modifier.
     */
    public KitComposableSwitch(Object first, Object third, Object fourth, Modifier modifier, int changed, int defaults, int index) {
        this.index = index;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.second = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.index) {
            case 0:
                return LoginScreenKt.recomposeLoginScreen((d8.a_2) this.first, (ra.a_2) this.fourth, (l_2) this.third, (Modifier) this.second, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
            case 1:
                // Index 1 reads second as a String, so an instance holding a Modifier in that slot
                // would throw ClassCastException here.
                return KitsTabContentKt.recomposeKitsTabContent((KitCenterViewModel) this.first, (String) this.second, (l_2) this.third, (ra.a_2) this.fourth, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
            case 2:
                return PremiumKitDialogKt.recomposePremiumKitDialog((Kit) this.first, (ra.a_2) this.fourth, (ra.a_2) this.third, (Modifier) this.second, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
            case 3:
                return BuyPremiumScreenKt.renderPremiumPaywall((PremiumViewModel) this.first, (String) this.third, (ra.a_2) this.fourth, (Modifier) this.second, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
            default:
                return ExpandableSearchBarKt.recomposeExpandableSearchBar((String) this.first, (l_2) this.third, (String) this.fourth, (Modifier) this.second, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
        }
    }

    /**
     * Fixes index 1 and puts the String in second, the only slot layout where second is not a
     * Modifier.
     */
    public KitComposableSwitch(KitCenterViewModel kitCenterViewModel, String str, l_2 onSelect, ra.a_2 onDismiss, int changed, int defaults) {
        this.index = 1;
        this.first = kitCenterViewModel;
        this.second = str;
        this.third = onSelect;
        this.fourth = onDismiss;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Puts the action in fourth and the callback in third. Fourth is cast to a_2 by branches 0
     * through 3, but the default casts it to String.
     */
    public KitComposableSwitch(Object first, ra.a_2 action, da.c_2 callback, Modifier modifier, int changed, int defaults, int index) {
        this.index = index;
        this.first = first;
        this.fourth = action;
        this.third = callback;
        this.second = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }
}

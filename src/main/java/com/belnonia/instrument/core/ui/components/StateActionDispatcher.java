/*
 * Keeps one callback and a selector and, on each invoke, hands that callback to SideMenuKt for
 * selectors 0 to 2. Selector 3 goes to ExpandableSearchBarKt.h, and any other value goes to
 * ExpandableSearchBarKt.r.
 */
package com.belnonia.instrument.core.ui.components;

import com.belnonia.instrument.shared.ExpandableSearchBarKt;

// Shared no-argument lambda over a one-argument callback; the selector picks the body.
public final class StateActionDispatcher implements ra.a_2 {
    public final int selector;
    public final ra.l_2 state;

    /**
     * The callback comes first and the selector second, the reverse of CallbackActionDispatcher's
     * constructor.
     */
    public StateActionDispatcher(ra.l_2 state, int i) {
        this.selector = i;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch(this.selector) {
        case 0: return SideMenuKt.e(state);
        case 1: return SideMenuKt.f(state);
        case 2: return SideMenuKt.j(state);
        case 3: return ExpandableSearchBarKt.h(state);
        default: return ExpandableSearchBarKt.r(state);
        }
    }
}

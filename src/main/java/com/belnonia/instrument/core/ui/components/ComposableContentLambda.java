/*
 * Captures four values and an int at construction. When invoked with a Composer and an Integer, it
 * passes the captured values, the stored int and both arguments to one of three static functions.
 * Each constructor hard-codes its selector, so the overload picked at the call site decides the
 * target. The all-String overload selects SideMenuKt.a, and the s3.c0_2 and InstrumentConfig
 * overload selects InstrumentNavHostKt.f. The String, ra.l_2 and two ra.a_2 overload selects
 * SideMenuKt.b.
 */
package com.belnonia.instrument.core.ui.components;

import com.belnonia.instrument.core.navigation.InstrumentNavHostKt;

// Shared (Composer, changed flags) lambda holding captured values; the selector picks the body.
public final class ComposableContentLambda implements ra.p_2 {
    public final int selector;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object extra;
    /**
     * Every branch passes this value just before the Composer, separately from the Integer given
     * to invoke.
     */
    public final int changed;

    public ComposableContentLambda(String primary, String secondary, String tertiary, ra.a_2 extra, int changed) {
        this.selector = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.extra = extra;
        this.changed = changed;
    }

    /**
     * Fields are filled out of parameter order: the config goes to extra and the repository to
     * tertiary, matching the casts in the default branch of invoke.
     */
    public ComposableContentLambda(s3.c0_2 primary, com.belnonia.instrument.core.config.InstrumentConfig extra, com.belnonia.instrument.shared.repository.DefaultKitRepository tertiary, ra.l_2 secondary, int changed) {
        this.selector = 2;
        this.primary = primary;
        this.extra = extra;
        this.tertiary = tertiary;
        this.secondary = secondary;
        this.changed = changed;
    }

    /**
     * In this overload the fourth parameter lands in extra and the third in tertiary, matching the
     * argument order of the SideMenuKt.b call.
     */
    public ComposableContentLambda(String str, ra.l_2 secondary, ra.a_2 extra, ra.a_2 tertiary, int changed) {
        this.selector = 0;
        this.primary = str;
        this.secondary = secondary;
        this.extra = extra;
        this.tertiary = tertiary;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch(this.selector) {
        case 0: return SideMenuKt.b((String) this.primary, (ra.l_2) this.secondary, (ra.a_2) this.extra, (ra.a_2) this.tertiary, changed, (androidx.compose.runtime.Composer) arg1, (Integer) arg2);
        case 1: return SideMenuKt.a((String) this.primary, (String) this.secondary, (String) this.tertiary, (ra.a_2) this.extra, changed, (androidx.compose.runtime.Composer) arg1, (Integer) arg2);
        default: return InstrumentNavHostKt.f((s3.c0_2) this.primary, (com.belnonia.instrument.core.config.InstrumentConfig) this.extra, (com.belnonia.instrument.shared.repository.DefaultKitRepository) this.tertiary, (ra.l_2) this.secondary, changed, (androidx.compose.runtime.Composer) arg1, (Integer) arg2);
        }
    }
}

/*
 * Produces a value from a captured list without arguments, choosing by index between the
 * page-count helper and the result of f() on the list's first element.
 */
package com.belnonia.instrument.features.auth;

import java.util.List;

import ya.s_2;

public final class ProfileSupplier implements ra.a_2 {

    // Selects which value is produced.
    public final int index;

    public final List list;

    public ProfileSupplier(List list, int index) {
        this.index = index;
        this.list = list;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return UserProfileScreenKt.userProfilePageCount(this.list);
            case 1:
                // Indexes 1 and above, and negatives, read element 0, so an empty list throws
                // IndexOutOfBoundsException.
                return ((s_2) this.list.get(0)).f();
            default:
                return ((s_2) this.list.get(0)).f();
        }
    }
}

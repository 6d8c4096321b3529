/*
 * Supplies page content for one of two pagers. Invoke receives a PagerScope, a boxed page number,
 * a Composer and an Integer flag, unboxes both numbers and forwards them with the two captured
 * objects.
 */
package com.belnonia.instrument.features.auth;

import androidx.compose.foundation.pager.PagerScope;
import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.profile.PublicProfile;
import com.belnonia.instrument.features.profile.PublicProfileScreenKt;

import java.util.List;

import ra.l_2;
import ra.r;

public final class PagerItemRouter implements r {
    // Selects which pager page content runs.
    public final int index;

    public final Object first;

    public final Object second;

    /**
     * Index comes first here. Index 0 expects two Lists, and any other index expects a
     * PublicProfile and an l_2 in first and second.
     */
    public PagerItemRouter(int index, Object first, Object second) {
        this.index = index;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object scope, Object page, Object composer, Object flags) {
        switch (this.index) {
            case 0:
                return UserProfileScreenKt.userProfilePageContent((List) this.first, (List) this.second, (PagerScope) scope, ((Integer) page).intValue(), (Composer) composer, ((Integer) flags).intValue());
            default:
                return PublicProfileScreenKt.profilePageContent((PublicProfile) this.first, (l_2) this.second, (PagerScope) scope, ((Integer) page).intValue(), (Composer) composer, ((Integer) flags).intValue());
        }
    }
}

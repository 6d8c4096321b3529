/*
 * Dispatches a three-argument invoke to one of seven item-level composables by index, passing the
 * three captured objects first and then the invoke arguments. The first invoke argument is cast
 * per branch to a LazyItemScope, a ColumnScope or a String, so a caller must supply what the
 * selected branch expects. The other two arguments are a Composer and an Integer flag that is
 * unboxed. Instances share no state, and each field is written once in the constructor.
 */
package com.belnonia.instrument.features.auth;

import android.content.Context;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.Composer;

import com.belnonia.instrument.core.config.InstrumentConfig;
import com.belnonia.instrument.core.navigation.InstrumentNavHostKt;
import com.belnonia.instrument.core.ui.banner.BannerDimensions;
import com.belnonia.instrument.features.community.CommunityScreenKt;
import com.belnonia.instrument.features.community.CommunityViewModel;
import com.belnonia.instrument.features.create.ListUserKitsScreenKt;
import com.belnonia.instrument.features.create.ListUserKitsViewModel;
import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;
import com.belnonia.instrument.features.profile.PublicProfile;
import com.belnonia.instrument.features.profile.PublicProfileScreenKt;
import com.belnonia.instrument.features.settings.PartnerApp;
import com.belnonia.instrument.features.settings.PartnerAppItem_ktKt;

import java.util.ArrayList;
import java.util.List;

import ra.l_2;
import ra.q_2;

import s3.c0_2;

public final class LazyItemRouter implements q_2 {

    // Selects which composable call runs.
    public final int index;

    public final Object first;

    public final Object second;

    public final Object third;

    /**
     * Nothing ties index to the stored objects. For example, index 5 needs a PartnerApp, a Context
     * and an InstrumentConfig in that order, and index 1 needs a CommunityViewModel, a
     * BannerDimensions and a c0_2.
     */
    public LazyItemRouter(Object first, Object second, Object third, int index) {
        this.index = index;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object arg, Object composer, Object flags) {
        switch (this.index) {
            case 0:
                return UserProfileScreenKt.userProfilePagerItem((PagerState) this.first, (List) this.second, (List) this.third, (LazyItemScope) arg, (Composer) composer, ((Integer) flags).intValue());
            case 1:
                // Indexes 1, 2 and the default take the first invoke argument as a String, while 0
                // and 4 take a LazyItemScope and 3 and 5 take a ColumnScope.
                return CommunityScreenKt.renderAuthenticatedContent((CommunityViewModel) this.first, (BannerDimensions) this.second, (c0_2) this.third, (String) arg, (Composer) composer, ((Integer) flags).intValue());
            case 2:
                return ListUserKitsScreenKt.ScreenContent((ListUserKitsViewModel) this.first, (InstrumentConfig) this.second, (c0_2) this.third, (String) arg, (Composer) composer, ((Integer) flags).intValue());
            case 3:
                return ProfileCompletionScreenKt.socialPlatformPicker((ArrayList) this.first, (ra.a_2) this.second, (l_2) this.third, (ColumnScope) arg, (Composer) composer, ((Integer) flags).intValue());
            case 4:
                return PublicProfileScreenKt.profilePagerItem((PagerState) this.first, (PublicProfile) this.second, (l_2) this.third, (LazyItemScope) arg, (Composer) composer, ((Integer) flags).intValue());
            case 5:
                return PartnerAppItem_ktKt.partnerAppCardContent((PartnerApp) this.first, (Context) this.second, (InstrumentConfig) this.third, (ColumnScope) arg, (Composer) composer, ((Integer) flags).intValue());
            // Any index of 6 or more, or below 0, runs this nav-host call with a Context, a config
            // and a c0_2.
            default:
                return InstrumentNavHostKt.showRequireAuthListUserKits((Context) this.first, (InstrumentConfig) this.second, (c0_2) this.third, (String) arg, (Composer) composer, ((Integer) flags).intValue());
        }
    }
}

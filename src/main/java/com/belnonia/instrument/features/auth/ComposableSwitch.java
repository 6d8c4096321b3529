/*
 * Holds three captured objects and dispatches a two-argument invoke to one of six functions by
 * index. Five of them take the invoke arguments as a Composer and an Integer flag. Index 1 instead
 * treats both arguments as Strings and passes them to the kit-publishing handler. The fields have
 * no fixed meaning: each branch casts first, second and third to its own types, and the two typed
 * constructors place their arguments to match branches 1 and 3.
 */
package com.belnonia.instrument.features.auth;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.create.ListUserKitsScreenKt;
import com.belnonia.instrument.features.create.ListUserKitsViewModel;
import com.belnonia.instrument.features.profile.AvatarDialogKt;
import com.belnonia.instrument.features.profile.ProfileComponentsKt;
import com.belnonia.instrument.features.profile.ProfileDiscoveryViewModel;
import com.belnonia.instrument.features.profile.ProfileSearchScreenKt;
import com.belnonia.instrument.shared.ExpandableSearchBarKt;

import java.util.List;

import ld.b0_2;

import ra.p_2;

import s3.c0_2;

public final class ComposableSwitch implements p_2 {

    // Selects which composable call runs.
    public final int index;

    public final Object third;

    public final Object first;

    public final Object second;

    @Override
    public final Object invoke(Object arg, Object arg2) {
        switch (this.index) {
            case 0:
                return LoginScreenKt.composeLoginContent((b0_2) this.first, (f8.j_2) this.second, (MutableState) this.third, (Composer) arg, ((Integer) arg2).intValue());
            case 1:
                // Unlike the other branches, arg and arg2 are cast to String here, so callers at
                // index 1 must pass two strings rather than a Composer and flag.
                return ListUserKitsScreenKt.onPublishKit((MutableState) this.third, (ListUserKitsViewModel) this.first, (MutableState) this.second, (String) arg, (String) arg2);
            case 2:
                return AvatarDialogKt.avatarDialogContent((ra.a_2) this.first, (String) this.second, (String) this.third, (Composer) arg, ((Integer) arg2).intValue());
            case 3:
                return ProfileComponentsKt.renderTabs((List) this.second, (PagerState) this.third, (b0_2) this.first, (Composer) arg, ((Integer) arg2).intValue());
            case 4:
                return ProfileSearchScreenKt.buildTopAppBar((ProfileDiscoveryViewModel) this.first, (State) this.second, (c0_2) this.third, (Composer) arg, ((Integer) arg2).intValue());
            default:
                return ExpandableSearchBarKt.menuItemText((String) this.first, (String) this.second, (String) this.third, (Composer) arg, ((Integer) arg2).intValue());
        }
    }

    /**
     * Fits any index, but the caller must put objects in the slots the chosen branch casts; for
     * example, index 5 or above expects three Strings.
     */
    public ComposableSwitch(Object first, Object second, Object third, int index) {
        this.index = index;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes index 1 and stores the first state in third and the second in second, the slots that
     * branch reads them from.
     */
    public ComposableSwitch(MutableState mutableState, ListUserKitsViewModel listUserKitsViewModel, MutableState mutableState2) {
        this.index = 1;
        this.third = mutableState;
        this.first = listUserKitsViewModel;
        this.second = mutableState2;
    }

    public ComposableSwitch(List list, PagerState pagerState, b0_2 scope) {
        this.index = 3;
        this.second = list;
        this.third = pagerState;
        this.first = scope;
    }
}

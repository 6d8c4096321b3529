/*
 * Zero-argument callback that calls one of thirty screen-level handlers, chosen by
 * switching_field, each receiving only the captured MutableState. One class serves every click or
 * dismiss handler that needs nothing but that one state object. The int given to the constructor
 * is the only thing that tells these handlers apart. A wrong code still compiles and runs, but
 * calls another screen's handler with this state.
 */
package com.belnonia.instrument;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.core.ui.components.ClearDataSuggestionKt;
import com.belnonia.instrument.features.auth.UserProfileScreenKt;
import com.belnonia.instrument.features.community.KitDetailScreenKt;
import com.belnonia.instrument.features.community.PostDetailsScreenKt;
import com.belnonia.instrument.features.community.RecordingDetailScreenKt;
import com.belnonia.instrument.features.community.components.FeedItemCardMasonryKt;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.settings.SettingsScreenKt;
import com.belnonia.instrument.shared.ExpandableSearchBarKt;

import lambdas.Function0;

public final class StateSwitchAction implements Function0 {

    // Selects which callback invoke() runs.
    public final int switching_field;
    /**
     * The same instance is passed on every invoke(), so repeated calls act on one shared state
     * object.
     */
    public final MutableState state;

    @Override
    public final Object invoke() {
        // Codes 0 to 28 have explicit cases; 29 and any other value, including negatives, fall
        // through to closeFilterMenu.
        switch (this.switching_field) {
            case 0:
                return InstrumentRootKt.resetFlag(this.state);
            case 1:
                return ClearDataSuggestionKt.onClearDataClick(this.state);
            case 2:
                return UserProfileScreenKt.toggleProfileMenu(this.state);
            case 3:
                // Codes 3 and 4 reach the two KitDetailScreenKt handlers, and 7 and 8 the two
                // RecordingDetailScreenKt ones, so each pair is built with consecutive codes.
                return KitDetailScreenKt.showCommentsSheet(this.state);
            case 4:
                return KitDetailScreenKt.dismissCommentsSheet(this.state);
            case 5:
                return PostDetailsScreenKt.onCommentsButtonClick(this.state);
            case 6:
                return PostDetailsScreenKt.onCommentsSheetDismiss(this.state);
            case 7:
                return RecordingDetailScreenKt.showCommentsSheet(this.state);
            case 8:
                return RecordingDetailScreenKt.hideCommentsSheet(this.state);
            case 9:
                return FeedItemCardMasonryKt.dismissMenu(this.state);
            case 10:
                return FeedItemCardMasonryKt.dismissMenuAfterClick(this.state);
            case 11:
                return FeedItemCardMasonryKt.openMenu(this.state);
            case 12:
                return FeedItemCardMasonryKt.closeMenu(this.state);
            case 13:
                return LoopsTabContentKt.onSelectedLoopCleared(this.state);
            case 14:
                return LoopsTabContentKt.onAdFlowFinished(this.state);
            // From 15 through 26, each odd code calls a SettingsScreenKt show handler and each
            // even code calls the matching hide handler.
            case 15:
                return SettingsScreenKt.showLanguageDialog(this.state);
            case 16:
                return SettingsScreenKt.hideLanguageDialog(this.state);
            case 17:
                return SettingsScreenKt.showThemeDialog(this.state);
            case 18:
                return SettingsScreenKt.hideThemeDialog(this.state);
            case 19:
                return SettingsScreenKt.showClearDataDialog(this.state);
            case 20:
                return SettingsScreenKt.hideClearDataDialog(this.state);
            case 21:
                return SettingsScreenKt.showSignOutDialog(this.state);
            case 22:
                return SettingsScreenKt.hideSignOutDialog(this.state);
            case 23:
                return SettingsScreenKt.showDeleteAccountDialog(this.state);
            case 24:
                return SettingsScreenKt.hideDeleteAccountDialog(this.state);
            case 25:
                return SettingsScreenKt.showPartnerApps(this.state);
            case 26:
                return SettingsScreenKt.hidePartnerApps(this.state);
            case 27:
                return SettingsScreenKt.toggleNotifications(this.state);
            case 28:
                return ExpandableSearchBarKt.openMenu(this.state);
            default:
                return ExpandableSearchBarKt.closeFilterMenu(this.state);
        }
    }

    /**
     * i is stored without a range check; for example, new StateSwitchAction(s, 16) calls
     * hideLanguageDialog(s) on every invoke().
     */
    public StateSwitchAction(MutableState mutableState, int i) {
        this.switching_field = i;
        this.state = mutableState;
    }
}

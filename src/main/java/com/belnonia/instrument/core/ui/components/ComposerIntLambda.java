/*
 * Holds only a selector. On each invoke it casts the two arguments to a Composer and an int and
 * calls one static function with them, returning its result. The targets come from
 * ClearDataSuggestion, user profile, community, create-post, kit and recording detail, comments,
 * feed card, kit dialog, user kit list and kit header sources. No other state is captured and the
 * field is final, so an instance behaves the same on every call. Selector values 0 through 28 each
 * name a distinct target, and every other value runs ComposableSingletons$EditKitHeaderKt.i.
 */
package com.belnonia.instrument.core.ui.components;

import com.belnonia.instrument.features.auth.ComposableSingletons$UserProfileScreenKt;
import com.belnonia.instrument.features.community.ComposableSingletons$CommunityScreenKt;
import com.belnonia.instrument.features.community.ComposableSingletons$CreatePostScreenKt;
import com.belnonia.instrument.features.community.ComposableSingletons$KitDetailScreenKt;
import com.belnonia.instrument.features.community.ComposableSingletons$PostDetailsScreenKt;
import com.belnonia.instrument.features.community.ComposableSingletons$RecordingDetailScreenKt;
import com.belnonia.instrument.features.community.components.ComposableSingletons$CommentsSheetKt;
import com.belnonia.instrument.features.community.components.ComposableSingletons$FeedItemCardMasonryKt;
import com.belnonia.instrument.features.community.components.ComposableSingletons$KitDetailDialogKt;
import com.belnonia.instrument.features.community.components.ComposableSingletons$RecordingPlayerDialogKt;
import com.belnonia.instrument.features.create.ComposableSingletons$ListUserKitsScreenKt;
import com.belnonia.instrument.features.create.edit.ComposableSingletons$EditKitHeaderKt;

// Shared (Composer, changed flags) lambda; the selector picks which composable body runs.
public final class ComposerIntLambda implements ra.p_2 {
    /**
     * Not validated. A value outside 0 to 28, including a negative one, runs the default
     * EditKitHeader target instead of failing.
     */
    public final int selector;

    public ComposerIntLambda(int i) {
        this.selector = i;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        // Cast once for all branches, so an argument that is not a Composer throws
        // ClassCastException before any target runs.
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg1;
        // Unboxing happens before the switch. A null second argument therefore throws
        // NullPointerException whichever selector is set, and a non-Integer throws
        // ClassCastException.
        int changed = (Integer) arg2;
        // Cases are grouped by source. For example, 1 and 2 both reach the user profile targets,
        // and 22 through 28 plus the default all reach EditKitHeader. Renumbering an existing case
        // would silently redirect every caller still holding the old value.
        switch(this.selector) {
        case 0: return ComposableSingletons$ClearDataSuggestionKt.c(composer, changed);
        case 1: return ComposableSingletons$UserProfileScreenKt.b(composer, changed);
        case 2: return ComposableSingletons$UserProfileScreenKt.d(composer, changed);
        case 3: return ComposableSingletons$CommunityScreenKt.a(composer, changed);
        case 4: return ComposableSingletons$CreatePostScreenKt.c(composer, changed);
        case 5: return ComposableSingletons$CreatePostScreenKt.b(composer, changed);
        case 6: return ComposableSingletons$CreatePostScreenKt.a(composer, changed);
        case 7: return ComposableSingletons$KitDetailScreenKt.d(composer, changed);
        case 8: return ComposableSingletons$KitDetailScreenKt.a(composer, changed);
        case 9: return ComposableSingletons$KitDetailScreenKt.c(composer, changed);
        case 10: return ComposableSingletons$PostDetailsScreenKt.a(composer, changed);
        case 11: return ComposableSingletons$PostDetailsScreenKt.b(composer, changed);
        case 12: return ComposableSingletons$RecordingDetailScreenKt.b(composer, changed);
        case 13: return ComposableSingletons$RecordingDetailScreenKt.a(composer, changed);
        case 14: return ComposableSingletons$CommentsSheetKt.a(composer, changed);
        case 15: return ComposableSingletons$FeedItemCardMasonryKt.a(composer, changed);
        case 16: return ComposableSingletons$FeedItemCardMasonryKt.b(composer, changed);
        case 17: return ComposableSingletons$FeedItemCardMasonryKt.c(composer, changed);
        case 18: return ComposableSingletons$KitDetailDialogKt.c(composer, changed);
        case 19: return ComposableSingletons$KitDetailDialogKt.b(composer, changed);
        case 20: return ComposableSingletons$RecordingPlayerDialogKt.a(composer, changed);
        case 21: return ComposableSingletons$ListUserKitsScreenKt.a(composer, changed);
        case 22: return ComposableSingletons$EditKitHeaderKt.h(composer, changed);
        case 23: return ComposableSingletons$EditKitHeaderKt.c(composer, changed);
        case 24: return ComposableSingletons$EditKitHeaderKt.d(composer, changed);
        case 25: return ComposableSingletons$EditKitHeaderKt.l(composer, changed);
        case 26: return ComposableSingletons$EditKitHeaderKt.m(composer, changed);
        case 27: return ComposableSingletons$EditKitHeaderKt.a(composer, changed);
        case 28: return ComposableSingletons$EditKitHeaderKt.e(composer, changed);
        default: return ComposableSingletons$EditKitHeaderKt.i(composer, changed);
        }
    }
}

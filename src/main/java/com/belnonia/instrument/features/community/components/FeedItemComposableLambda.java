/*
 * Stores every argument of one of two composable calls so that the call can be repeated with a new
 * Composer and changed value. The constructor sets kind: the FeedItem constructor sets 0 and the
 * PublicProfile constructor sets 1, and each case casts subject and text back to the types that
 * constructor stored. The captured changedBits and defaultBits are forwarded unchanged, next to
 * the changed integer supplied with each call.
 */
package com.belnonia.instrument.features.community.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.community.models.FeedItem;
import com.belnonia.instrument.features.profile.PublicProfile;
import com.belnonia.instrument.features.profile.PublicProfileScreenKt;

import lambdas.Function0;
import lambdas.Function1;
import lambdas.Function2;

/**
 * Restart callback that invokes the feed item card (FeedItemCardMasonryKt.feedItemCardMasonryWithFlags,
 * kind 0) or the public profile content (PublicProfileScreenKt.publicProfileContent) again with the
 * captured arguments.
 */
public final class FeedItemComposableLambda implements Function2 {

    public final int kind;
    public final Object subject;
    /**
     * A shared slot whose type depends on kind: kind 0 stores a Function0 callback here, and kind
     * 1 stores a String.
     */
    public final Object text;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final Function0 onFirst;
    public final Function0 onSecond;
    public final Function1 onSelect;
    public final Modifier modifier;
    public final int changedBits;
    public final int defaultBits;

    /**
     * The Function0 received as text is kept in the text field, and case 0 later forwards it as
     * the fourth callback, after onFirst and onSecond.
     */
    public FeedItemComposableLambda(FeedItem subject, Function0 onFirst, Function0 onSecond, Function0 text, Function1 onSelect, boolean flagOne, boolean flagTwo, Modifier modifier, int changedBits, int defaultBits) {
        this.kind = 0;
        this.subject = subject;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.text = text;
        this.onSelect = onSelect;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.modifier = modifier;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    /**
     * The parameter order differs from the first constructor: both flags and the string come
     * before the callbacks, in the order publicProfileContent receives them.
     */
    public FeedItemComposableLambda(PublicProfile subject, boolean flagOne, boolean flagTwo, String text, Function0 onFirst, Function0 onSecond, Function1 onSelect, Modifier modifier, int changedBits, int defaultBits) {
        this.kind = 1;
        this.subject = subject;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.text = text;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.onSelect = onSelect;
        this.modifier = modifier;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                FeedItem item = (FeedItem) subject;
                Function0 onPlayClick = (Function0) text;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return FeedItemCardMasonryKt.feedItemCardMasonryWithFlags(item, onFirst, onSecond, onPlayClick, onSelect, flagOne, flagTwo, modifier, changedBits, defaultBits, composer, changed);
            }
            // Kind is final and only the constructors set it, so this branch is reached only
            // through the PublicProfile constructor, and subject is a PublicProfile.
            default: {
                PublicProfile profile = (PublicProfile) subject;
                // The local variable shadows the field, so the field has to be read through this.
                String text = (String) this.text;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return PublicProfileScreenKt.publicProfileContent(profile, flagOne, flagTwo, text, onFirst, onSecond, onSelect, modifier, changedBits, defaultBits, composer, changed);
            }
        }
    }
}

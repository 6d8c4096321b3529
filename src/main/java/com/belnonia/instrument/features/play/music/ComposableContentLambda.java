/*
 * Replays one of five composables that each take a subject, a second object, two ints, the
 * Composer and an int flag. kind chooses the target and so how subject is cast: 0 to
 * MusicSelectorViewModel, 1 to String, 2 to PublishedRecording, 3 to Kit, and any other value to
 * ColorTheme. For kinds 0 to 3 the second object is used as a Modifier. In the default branch it
 * is read as a Function2 content lambda instead.
 */
package com.belnonia.instrument.features.play.music;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.core.ui.theme.ColorTheme;
import com.belnonia.instrument.core.ui.theme.ThemeKt;
import com.belnonia.instrument.features.community.models.PublishedRecording;
import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.features.premium.BuyPremiumScreenKt;
import com.belnonia.instrument.features.profile.ProfileComponentsKt;
import com.belnonia.instrument.shared.KitComponentsKt;

import kotlin.jvm.functions.Function2;

public final class ComposableContentLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    public final Object subject;
    /**
     * Typed Object because it is read as a Modifier for kinds 0 to 3 and as a Function2 for the
     * default theme branch.
     */
    public final Object modifier;
    public final int changed;
    public final int changedRest;

    /**
     * The caller must pair kind with matching subject and modifier types, or the casts in invoke
     * throw ClassCastException.
     */
    public ComposableContentLambda(final Object subject, final Object modifier, final int changed, final int changedRest, final int kind) {
        this.kind = kind;
        this.subject = subject;
        this.modifier = modifier;
        this.changed = changed;
        this.changedRest = changedRest;
    }

    /**
     * The cases are listed out of numeric order, but each kind still maps to exactly one branch.
     */
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Handles every kind other than 0 to 3, and passes modifier as the theme's content
                // function.
                return ThemeKt.renderTheme((ColorTheme) this.subject, (Function2) this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
            case 2: {
                return ProfileComponentsKt.renderRecordingCard((PublishedRecording) this.subject, (Modifier) this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
            case 3: {
                return KitComponentsKt.recomposeKitTitle((Kit) this.subject, (Modifier) this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
            case 0: {
                return MusicSelectorContentKt.renderMusicSelectorContent((MusicSelectorViewModel) this.subject, (Modifier) this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
            case 1: {
                return BuyPremiumScreenKt.renderPremiumBenefitItem((String) this.subject, (Modifier) this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
        }
    }
}

/*
 * Stores the arguments of one of nine composable calls so that the same call can be made again
 * with a new Composer and changed value. The two Object fields hold whatever types the chosen
 * target needs, and invoke casts them back per kind, so the kind given at construction must match
 * what was stored in subject and argumentTwo. The captured changedBits and defaultBits are passed
 * through unchanged, next to the changed integer that arrives with each call.
 */
package com.belnonia.instrument.features.community.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.community.models.Comment;
import com.belnonia.instrument.features.community.models.PublishedKit;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.play.loops.LoopsTabViewModel;
import com.belnonia.instrument.features.play.recordings.RecordingsListViewModel;
import com.belnonia.instrument.features.play.recordings.RecordingsTabContentKt;
import com.belnonia.instrument.features.premium.PremiumActiveScreenKt;
import com.belnonia.instrument.features.premium.PremiumRepository;
import com.belnonia.instrument.features.premium.PremiumState;
import com.belnonia.instrument.features.profile.ProfileComponentsKt;
import com.belnonia.instrument.features.splash.SplashScreenKt;

import callbacks.ActionSource;
import lambdas.Function0;
import lambdas.Function1;
import lambdas.Function2;

/**
 * Restart callback that invokes the composable selected by {@code kind} again with the captured
 * arguments, modifier and changed/default bits.
 */
public final class ComposableInvoker implements Function2 {

    /**
     * Values 0 to 7 select a named case, and any other value falls to the default, which restarts
     * the splash screen.
     */
    public final int kind;
    /**
     * The first call argument: a Comment, a view model, a PremiumState, a title string, a
     * PublishedKit, a Function1 or a PremiumRepository, depending on kind.
     */
    public final Object subject;
    public final Modifier modifier;
    /**
     * The second call argument, typed Object so that one field can hold a callback, a content
     * lambda or a message string, as the kind requires.
     */
    public final Object argumentTwo;
    public final int changedBits;
    public final int defaultBits;

    /**
     * The first two constructors take the same values in different orders, and both let the caller
     * choose kind; only the parameter order and the declared type of argumentTwo differ.
     */
    public ComposableInvoker(Object subject, Object argumentTwo, Modifier modifier, int changedBits, int defaultBits, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.argumentTwo = argumentTwo;
        this.modifier = modifier;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    public ComposableInvoker(Object subject, Modifier modifier, ActionSource argumentTwo, int changedBits, int defaultBits, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.modifier = modifier;
        this.argumentTwo = argumentTwo;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    /**
     * Fixes kind to 7 for the screen-layout call, storing the content Function1 in subject and the
     * back callback in argumentTwo, which is the arrangement case 7 reads back.
     */
    public ComposableInvoker(Function0 argumentTwo, Modifier modifier, Function1 subject, int changedBits, int defaultBits) {
        this.kind = 7;
        this.argumentTwo = argumentTwo;
        this.modifier = modifier;
        this.subject = subject;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Each case unboxes second as an Integer, so a null or non-integer changed value throws
        // before the target runs.
        switch (kind) {
            case 0: {
                Comment comment = (Comment) subject;
                Function0 onLikeClick = (Function0) argumentTwo;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return CommentsSheetKt.recomposeCommentItem(comment, onLikeClick, modifier, changedBits, defaultBits, composer, changed);
            }
            case 1: {
                LoopsTabViewModel viewModel = (LoopsTabViewModel) subject;
                Function1 onOpenCreateDirect = (Function1) argumentTwo;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return LoopsTabContentKt.invokeLoopsTabContent(viewModel, onOpenCreateDirect, modifier, changedBits, defaultBits, composer, changed);
            }
            case 2: {
                RecordingsListViewModel viewModel = (RecordingsListViewModel) subject;
                Function2 onPlayPauseClick = (Function2) argumentTwo;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return RecordingsTabContentKt.recordingsTabContentRestart(viewModel, onPlayPauseClick, modifier, changedBits, defaultBits, composer, changed);
            }
            case 3: {
                PremiumState premiumState = (PremiumState) subject;
                Function0 onNavigateBack = (Function0) argumentTwo;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return PremiumActiveScreenKt.premiumActiveScreenRecompose(premiumState, onNavigateBack, modifier, changedBits, defaultBits, composer, changed);
            }
            case 4: {
                String title = (String) subject;
                Function2 content = (Function2) argumentTwo;
                Composer composer = (Composer) first;
                int changed = (int) second;
                // Argument order varies by target. Here the modifier comes before the content
                // lambda, while cases 0 to 3 and case 5 place it after the second argument, so a
                // new case must follow its target's parameter order.
                return PremiumActiveScreenKt.benefitCardRecompose(title, modifier, content, changedBits, defaultBits, composer, changed);
            }
            case 5: {
                String title = (String) subject;
                String message = (String) argumentTwo;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return ProfileComponentsKt.renderEmptyState(title, message, modifier, changedBits, defaultBits, composer, changed);
            }
            case 6: {
                PublishedKit kit = (PublishedKit) subject;
                Function0 onKitClick = (Function0) argumentTwo;
                Composer composer = (Composer) first;
                int changed = (int) second;
                // The kit card also takes the modifier between the kit and its click callback.
                return ProfileComponentsKt.renderKitCard(kit, modifier, onKitClick, changedBits, defaultBits, composer, changed);
            }
            case 7: {
                Function0 navigateBack = (Function0) argumentTwo;
                Function1 content = (Function1) subject;
                Composer composer = (Composer) first;
                int changed = (int) second;
                // Reads argumentTwo first and subject last, the reverse of the subject-first order
                // the other cases use, which matches how the third constructor stores them.
                return ProfileComponentsKt.renderScreenLayout(navigateBack, modifier, content, changedBits, defaultBits, composer, changed);
            }
            // Any kind outside 0 to 7, including a negative one, lands here and expects subject to
            // be a PremiumRepository.
            default: {
                PremiumRepository repository = (PremiumRepository) subject;
                Function0 onNavigateToMain = (Function0) argumentTwo;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return SplashScreenKt.restartSplashScreen(repository, onNavigateToMain, modifier, changedBits, defaultBits, composer, changed);
            }
        }
    }
}

/*
 * Stores the arguments of one dialog or profile composable call and replays that call when Compose
 * invokes it with a Composer and an int flag. The kind field picks the target: 0
 * UnlockKitDialogKt.recomposeDialog, 1 UnlockLoopDialogKt.buildLoopDialog, 2
 * UserTaskDialogKt.updateUserTaskDialog, 3 and 4 the two social link fields, and 5 or any other
 * value ProfileComponentsKt.renderContentGrid. Three constructors fix kind at 2, 3 or 5 and place
 * their typed arguments into the shared fields. The general constructor takes kind from the caller
 * and is the only way to get kinds 0, 1 and 4. Each branch casts the fields back to the types its
 * target expects, so a field's meaning depends on kind.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.features.play.Loop;
import com.belnonia.instrument.features.play.loops.UnlockLoopDialogKt;
import com.belnonia.instrument.features.play.tasks.UserTask;
import com.belnonia.instrument.features.play.tasks.UserTaskDialogKt;
import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;
import com.belnonia.instrument.features.profile.ProfileComponentsKt;
import com.belnonia.instrument.features.profile.SocialPlatform;

import java.util.List;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Implements Kotlin's two-argument Function2, so it can be passed where a (Composer, int) content
 * function is expected; every field is final, so an instance never changes after construction.
 */
public final class DialogComposableLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    /**
     * The target's first argument: a Kit, Loop, UserTask, SocialPlatform, String or List,
     * depending on kind.
     */
    public final Object subject;
    /**
     * Read as a Function0 for kinds 0 and 1, and as a String for every other kind.
     */
    public final Object label;
    /**
     * Read as a Function0 for kinds 0 to 3, as an ImageVector for kind 4, and as the first grid
     * String for kind 5.
     */
    public final Object onConfirm;
    /**
     * Typed only as Function because it is cast to Function0 for kinds 0 and 1, Function1 for
     * kinds 3 and 4, and Function3 for kind 2 and the default.
     */
    public final Function onDismiss;
    /**
     * The only captured argument whose type is the same for every kind.
     */
    public final Modifier modifier;
    /**
     * Passed through unchanged as the first int after the modifier.
     */
    public final int changed;
    /**
     * Passed through unchanged as the second int after the modifier.
     */
    public final int changedRest;

    /**
     * Fixes kind at 2 and stores the Function3 content in onDismiss, where branch 2 reads it back.
     */
    public DialogComposableLambda(final UserTask task, final String label, final Function0 onConfirm, final Function3 content, final Modifier modifier, final int changed, final int changedRest) {
        this.kind = 2;
        this.subject = task;
        this.label = label;
        this.onConfirm = onConfirm;
        this.onDismiss = content;
        this.modifier = modifier;
        this.changed = changed;
        this.changedRest = changedRest;
    }

    /**
     * The caller chooses kind and must supply arguments of the types that branch casts to, or
     * invoke throws ClassCastException; the parameter order matches the argument order of kinds 0,
     * 1 and 4.
     */
    public DialogComposableLambda(final Object subject, final Object onConfirm, final Object label, final Function onDismiss, final Modifier modifier, final int changed, final int changedRest, final int kind) {
        this.kind = kind;
        this.subject = subject;
        this.onConfirm = onConfirm;
        this.label = label;
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.changed = changed;
        this.changedRest = changedRest;
    }

    /**
     * Fixes kind at 3; onChange goes into onDismiss, which branch 3 passes before onConfirm.
     */
    public DialogComposableLambda(final SocialPlatform platform, final String label, final Function1 onChange, final Function0 onConfirm, final Modifier modifier, final int changed, final int changedRest) {
        this.kind = 3;
        this.subject = platform;
        this.label = label;
        this.onDismiss = onChange;
        this.onConfirm = onConfirm;
        this.modifier = modifier;
        this.changed = changed;
        this.changedRest = changedRest;
    }

    /**
     * Fixes kind at 5, which invoke reaches through its default branch; first goes into onConfirm
     * and second into label.
     */
    public DialogComposableLambda(final List items, final String first, final String second, final Modifier modifier, final Function3 content, final int changed, final int changedRest) {
        this.kind = 5;
        this.subject = items;
        this.onConfirm = first;
        this.label = second;
        this.modifier = modifier;
        this.onDismiss = content;
        this.changed = changed;
        this.changedRest = changedRest;
    }

    /**
     * o2 is cast with (int), which unboxes an Integer, so a null flag throws NullPointerException;
     * the target's result is returned unchanged.
     */
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Reached for kind 5 and for every kind not listed below, so an unexpected kind is
                // cast as grid arguments rather than rejected.
                return ProfileComponentsKt.renderContentGrid((List) this.subject, (String) this.onConfirm, (String) this.label, this.modifier, (Function3) this.onDismiss, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
            case 0: {
                // In this branch, label and onDismiss are also read as Function0 callbacks.
                return UnlockKitDialogKt.recomposeDialog((Kit) this.subject, (Function0) this.onConfirm, (Function0) this.label, (Function0) this.onDismiss, this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
            case 1: {
                return UnlockLoopDialogKt.buildLoopDialog((Loop) this.subject, (Function0) this.onConfirm, (Function0) this.label, (Function0) this.onDismiss, this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
            case 2: {
                // label is passed before onConfirm, in the same order as the kind-2 constructor's
                // parameters.
                return UserTaskDialogKt.updateUserTaskDialog((UserTask) this.subject, (String) this.label, (Function0) this.onConfirm, (Function3) this.onDismiss, this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
            case 3: {
                return ProfileCompletionScreenKt.socialLinkFieldWithRemove((SocialPlatform) this.subject, (String) this.label, (Function1) this.onDismiss, (Function0) this.onConfirm, this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
            case 4: {
                // Here subject is a String and onConfirm an ImageVector.
                return ProfileCompletionScreenKt.socialLinkField((String) this.subject, (ImageVector) this.onConfirm, (String) this.label, (Function1) this.onDismiss, this.modifier, this.changed, this.changedRest, (Composer) o, (int) o2);
            }
        }
    }
}

/*
 * Backs fifteen targets with one class: each instance holds only a kind. invoke forwards the
 * Composer and int flag to a parameterless function in ComposableSingletons$RecordingsListScreenKt
 * for kinds 0 to 5, or in ComposableSingletons$RecordingsTabContentKt for kinds 6 to 13. The
 * default branch differs: it treats both arguments as Strings and calls
 * RecordingsTabContentKt.verifyNonNullStrings. An instance with a kind outside 0 to 13 must
 * therefore be invoked with two Strings rather than a Composer and an int.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ComposableSingletonLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;

    public ComposableSingletonLambda(final int kind) {
        this.kind = kind;
    }

    /**
     * Both parameters are Object, so one invoke serves the composable branches and the String
     * branch; a mismatched pair throws ClassCastException.
     */
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Here o and o2 are cast to String, not to Composer and int.
                return RecordingsTabContentKt.verifyNonNullStrings((String) o, (String) o2);
            }
            case 0: {
                // Kinds 0 to 5 call into ComposableSingletons$RecordingsListScreenKt.
                return ComposableSingletons$RecordingsListScreenKt.myRecordingsTitleContent((Composer) o, (int) o2);
            }
            case 1: {
                return ComposableSingletons$RecordingsListScreenKt.topAppBarContent((Composer) o, (int) o2);
            }
            case 2: {
                return ComposableSingletons$RecordingsListScreenKt.playIconContent((Composer) o, (int) o2);
            }
            case 3: {
                return ComposableSingletons$RecordingsListScreenKt.shareIconContent((Composer) o, (int) o2);
            }
            case 4: {
                return ComposableSingletons$RecordingsListScreenKt.deleteIconContent((Composer) o, (int) o2);
            }
            case 5: {
                // Kinds 5 and 6 call functions with the same name on two different holders, so
                // swapping them changes which screen's content renders.
                return ComposableSingletons$RecordingsListScreenKt.deleteRecordingTitleContent((Composer) o, (int) o2);
            }
            case 6: {
                return ComposableSingletons$RecordingsTabContentKt.deleteRecordingTitleContent((Composer) o, (int) o2);
            }
            case 7: {
                return ComposableSingletons$RecordingsTabContentKt.publishRecordingTitleContent((Composer) o, (int) o2);
            }
            case 8: {
                return ComposableSingletons$RecordingsTabContentKt.titleLabelContent((Composer) o, (int) o2);
            }
            case 9: {
                return ComposableSingletons$RecordingsTabContentKt.descriptionLabelContent((Composer) o, (int) o2);
            }
            case 10: {
                return ComposableSingletons$RecordingsTabContentKt.publishedLabelContent((Composer) o, (int) o2);
            }
            case 11: {
                // Kind 11 and kind 3 also share a function name but call different holders, as do
                // kinds 13 and 4.
                return ComposableSingletons$RecordingsTabContentKt.shareIconContent((Composer) o, (int) o2);
            }
            case 12: {
                return ComposableSingletons$RecordingsTabContentKt.publishIconContent((Composer) o, (int) o2);
            }
            case 13: {
                return ComposableSingletons$RecordingsTabContentKt.deleteIconContent((Composer) o, (int) o2);
            }
        }
    }
}

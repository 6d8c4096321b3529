/*
 * Captures two MutableState values. When invoked with a Composer and an int, it passes them in
 * stored order to one of four static methods in the clear-data, recordings tab, recording done and
 * kit component code. The return value comes straight from that method.
 */
package com.belnonia.instrument.core.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.play.recordings.RecordingsTabContentKt;
import com.belnonia.instrument.features.recordings.RecordingDoneScreenKt;
import com.belnonia.instrument.shared.KitComponentsKt;

import ra.p_2;

public final class StateComposable implements p_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   public final MutableState firstState;
   public final MutableState secondState;

   /**
    * The two states are positional: every branch passes firstState before secondState, so the
    * constructor argument order decides which parameter each one becomes.
    */
   public StateComposable(MutableState firstState, MutableState secondState, int selector) {
      this.selector = selector;
      this.firstState = firstState;
      this.secondState = secondState;
   }

   @Override
   public final Object invoke(Object composerArg, Object flagsArg) {
      switch(this.selector) {
      case 0:
         Composer clearComposer = (Composer)composerArg;
         // A null flagsArg throws NullPointerException while it is unboxed, before any method
         // runs.
         int clearValue = (Integer)flagsArg;
         return ClearDataSuggestionKt.ClearDataSuggestion$lambda$6$lambda$5$1(this.firstState, this.secondState, clearComposer, clearValue);
      case 1:
         Composer renameComposer = (Composer)composerArg;
         int renameValue = (Integer)flagsArg;
         return RecordingsTabContentKt.renderRenameFields(this.firstState, this.secondState, renameComposer, renameValue);
      case 2:
         Composer nameComposer = (Composer)composerArg;
         int nameValue = (Integer)flagsArg;
         return RecordingDoneScreenKt.nameFieldsContent(this.firstState, this.secondState, nameComposer, nameValue);
      // Selector 3, and any value outside 0 to 2, runs confirmSwitchButton.
      default:
         Composer switchComposer = (Composer)composerArg;
         int switchValue = (Integer)flagsArg;
         return KitComponentsKt.confirmSwitchButton(this.firstState, this.secondState, switchComposer, switchValue);
      }
   }
}

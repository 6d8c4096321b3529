/*
 * Captures four objects. When invoked with a Composer and an int, it casts them and calls one of
 * four static methods in ClearDataSuggestionKt, PremiumKitDialogKt and RecordingDoneScreenKt. What
 * each field holds depends on the selector: target is a b0_2 for 0, a ScrollState for 1, a
 * Modifier for 2 and a p_2 for 3. Likewise, first and second are MutableState values for 0 and 3,
 * but are cast to the type a_2 for 1 and 2.
 */
package com.belnonia.instrument.core.ui.components;

import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.core.utils.DataClearingManager;
import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.features.play.kits.PremiumKitDialogKt;
import com.belnonia.instrument.features.recordings.RecordingDoneScreenKt;

import ld.b0_2;

import ra.p_2;

public final class DialogContent implements p_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   public final Object target;
   public final Object payload;
   public final Object first;
   public final Object second;

   /**
    * Used for selectors 0 to 2. Nothing checks the types here, so a value that does not match its
    * branch's cast fails only when invoke runs.
    */
   public DialogContent(Object target, Object payload, Object first, Object second, int selector) {
      this.selector = selector;
      this.target = target;
      this.payload = payload;
      this.first = first;
      this.second = second;
   }

   /**
    * Fixes the selector at 3. The parameter order differs from the field order, but the call below
    * passes first, second and payload in this same sequence.
    */
   public DialogContent(p_2 target, MutableState first, MutableState second, MutableState payload) {
      this.selector = 3;
      this.target = target;
      this.first = first;
      this.second = second;
      this.payload = payload;
   }

   @Override
   public final Object invoke(Object composerArg, Object flagsArg) {
      switch(this.selector) {
      case 0:
         Composer clearComposer = (Composer)composerArg;
         int clearValue = (Integer)flagsArg;
         // In this branch, payload arrives as a DataClearingManager, and first and second arrive
         // as two MutableState values.
         return ClearDataSuggestionKt.ClearDataSuggestion$lambda$6$lambda$5$3((b0_2)this.target, (DataClearingManager)this.payload, (MutableState)this.first, (MutableState)this.second, clearComposer, clearValue);
      case 1:
         Composer scrollComposer = (Composer)composerArg;
         int scrollValue = (Integer)flagsArg;
         return PremiumKitDialogKt.PremiumKitDialog$lambda$4((ScrollState)this.target, (Kit)this.payload, (ra.a_2)this.first, (ra.a_2)this.second, scrollComposer, scrollValue);
      case 2:
         Composer dialogComposer = (Composer)composerArg;
         int dialogValue = (Integer)flagsArg;
         return PremiumKitDialogKt.PremiumKitDialog$lambda$6((Modifier)this.target, (Kit)this.payload, (ra.a_2)this.first, (ra.a_2)this.second, dialogComposer, dialogValue);
      default:
         Composer publishComposer = (Composer)composerArg;
         int publishValue = (Integer)flagsArg;
         return RecordingDoneScreenKt.PublishKitDialog$lambda$2((p_2)this.target, (MutableState)this.first, (MutableState)this.second, (MutableState)this.payload, publishComposer, publishValue);
      }
   }
}

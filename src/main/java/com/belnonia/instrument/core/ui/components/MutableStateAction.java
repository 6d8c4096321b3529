/*
 * Pairs two MutableState values and, on a no-argument invoke, passes both (first, then second) to
 * one of four static methods picked by selector. Two of these methods are in
 * ClearDataSuggestionKt, one in ListUserKitsScreenKt and one in KitComponentsKt.
 */
package com.belnonia.instrument.core.ui.components;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.create.ListUserKitsScreenKt;
import com.belnonia.instrument.shared.KitComponentsKt;

public final class MutableStateAction implements ra.a_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   public final MutableState firstState;
   public final MutableState secondState;

   public MutableStateAction(MutableState firstState, MutableState secondState, int selector) {
      this.selector = selector;
      this.firstState = firstState;
      this.secondState = secondState;
   }

   @Override
   public final Object invoke() {
      switch(this.selector) {
      case 0:
         return ClearDataSuggestionKt.ClearDataSuggestion$lambda$6$lambda$5$4(this.firstState, this.secondState);
      case 1:
         return ClearDataSuggestionKt.ClearDataSuggestion$lambda$6$lambda$5$5(this.firstState, this.secondState);
      case 2:
         return ListUserKitsScreenKt.ListKitsHeader$lambda$6(this.firstState, this.secondState);
      // Selector 3, and any other unmatched value, reaches SwitchKitFromLibraryDialog.
      default:
         return KitComponentsKt.SwitchKitFromLibraryDialog$lambda$5(this.firstState, this.secondState);
      }
   }
}

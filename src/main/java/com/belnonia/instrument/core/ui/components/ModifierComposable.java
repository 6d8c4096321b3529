/*
 * Keeps a Modifier and two ints. When invoked with a Composer and an int, it passes all five to
 * one of four static methods in the clear-data, login and settings code. Only the selector decides
 * the branch, and each branch passes the stored values in the same order.
 */
package com.belnonia.instrument.core.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.auth.LoginScreenKt;
import com.belnonia.instrument.features.settings.SettingsScreenKt;

import ra.p_2;

public final class ModifierComposable implements p_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   public final Modifier modifier;
   /**
    * Stored as given and never changed, so every call passes on the value captured at
    * construction.
    */
   public final int changed;
   public final int defaultFlags;

   /**
    * Selector values 0 to 2 map to their own cases. Any other value, including negatives, runs
    * SettingsSection.
    */
   public ModifierComposable(Modifier modifier, int changed, int defaultFlags, int selector) {
      this.selector = selector;
      this.modifier = modifier;
      this.changed = changed;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object flagsArg) {
      switch(this.selector) {
      case 0:
         Composer clearComposer = (Composer)composerArg;
         // Unboxing fails with NullPointerException if flagsArg is null.
         int clearValue = (Integer)flagsArg;
         return ClearDataSuggestionKt.ClearDataSuggestion$lambda$8(this.modifier, this.changed, this.defaultFlags, clearComposer, clearValue);
      case 1:
         Composer loadingComposer = (Composer)composerArg;
         int loadingValue = (Integer)flagsArg;
         return LoginScreenKt.AuthLoadingScreen$lambda$0(this.modifier, this.changed, this.defaultFlags, loadingComposer, loadingValue);
      case 2:
         Composer themeComposer = (Composer)composerArg;
         int themeValue = (Integer)flagsArg;
         return SettingsScreenKt.ThemeSelector$lambda$3(this.modifier, this.changed, this.defaultFlags, themeComposer, themeValue);
      default:
         Composer sectionComposer = (Composer)composerArg;
         int sectionValue = (Integer)flagsArg;
         return SettingsScreenKt.SettingsSection$lambda$0(this.modifier, this.changed, this.defaultFlags, sectionComposer, sectionValue);
      }
   }
}

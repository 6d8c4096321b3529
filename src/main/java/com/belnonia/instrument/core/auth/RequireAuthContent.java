/*
 * Holds a Modifier, a content value and two ints, and passes them to one of two static
 * RequireAuthKt methods together with the Composer and int given to invoke. Selector 0 and every
 * other value take separate branches. Both branches pass the same stored values in the same order,
 * so the branches differ only in which method they call.
 */
package com.belnonia.instrument.core.auth;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import ra.p_2;
import ra.q_2;

public final class RequireAuthContent implements p_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   public final Modifier modifier;
   public final q_2 content;
   public final int changed;
   public final int defaultFlags;

   public RequireAuthContent(Modifier modifier, q_2 content, int changed, int defaultFlags, int selector) {
      this.selector = selector;
      this.modifier = modifier;
      this.content = content;
      this.changed = changed;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object flagsArg) {
      switch(this.selector) {
      case 0:
         Composer composer = (Composer)composerArg;
         // A null flagsArg throws NullPointerException while it is unboxed. Otherwise the int is
         // passed on unchanged.
         int intValue = (Integer)flagsArg;
         return RequireAuthKt.RequireAuth$lambda$4$0(this.modifier, this.content, this.changed, this.defaultFlags, composer, intValue);
      default:
         Composer restartComposer = (Composer)composerArg;
         int restartValue = (Integer)flagsArg;
         return RequireAuthKt.RequireAuth$lambda$4$1(this.modifier, this.content, this.changed, this.defaultFlags, restartComposer, restartValue);
      }
   }
}

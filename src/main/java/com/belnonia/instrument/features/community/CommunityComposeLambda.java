/*
 * Bundles a view model and two ints so a screen can be rendered again later as a Function2 that
 * takes a Composer and an Integer. classId picks which screen function receives them: 0 for the
 * community screen, and any other value for the create-post screen.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.Composer;
import androidx.lifecycle.w0_2;

import kotlin.jvm.functions.Function2;

public final class CommunityComposeLambda implements Function2 {
   public final int classId;
   public final w0_2 model;
   public final int firstInt;
   public final int secondInt;

   public CommunityComposeLambda(w0_2 model, int firstInt, int secondInt, int id) {
      this.classId = id;
      this.model = model;
      this.firstInt = firstInt;
      this.secondInt = secondInt;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Object result;
      switch (this.classId) {
         case 0:
            result = CommunityScreenKt.recomposeCommunityScreen(
               (CommunityViewModel)this.model, this.firstInt, this.secondInt, (Composer)p1, (Integer)p2
            );
            break;
         // Any classId other than 0 lands here, so model must then be a CreatePostViewModel or the
         // cast throws ClassCastException.
         default:
            result = CreatePostScreenKt.recomposeCreatePostScreen(
               (CreatePostViewModel)this.model, this.firstInt, this.secondInt, (Composer)p1, (Integer)p2
            );
      }

      return result;
   }
}

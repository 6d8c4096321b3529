/*
 * A no-argument action over a published kit and the navController, where the constructor used
 * fixes which kit-detail action runs.
 */
package com.belnonia.instrument.features.community;

import com.belnonia.instrument.features.community.models.PublishedKit;

import kotlin.jvm.functions.Function0;

import s3.c0_2;

public final class CommunityKitDetailThunk implements Function0 {
   public final int classId;
   public final PublishedKit kit;
   public final c0_2 navController;

   /**
    * The kit-first argument order selects classId 1, which opens the play screen for the kit.
    */
   public CommunityKitDetailThunk(PublishedKit kit, c0_2 navController) {
      this.classId = 1;
      this.kit = kit;
      this.navController = navController;
   }

   /**
    * The navController-first order selects classId 0, which opens the kit's author profile. The
    * two constructors differ only in parameter order, so swapping the arguments at a call site
    * changes the action.
    */
   public CommunityKitDetailThunk(c0_2 navController, PublishedKit kit) {
      this.classId = 0;
      this.navController = navController;
      this.kit = kit;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch (this.classId) {
         case 0:
            result = KitDetailScreenKt.openAuthorProfile(this.kit, this.navController);
            break;
         default:
            result = KitDetailScreenKt.openPlayKit(this.kit, this.navController);
      }

      return result;
   }
}

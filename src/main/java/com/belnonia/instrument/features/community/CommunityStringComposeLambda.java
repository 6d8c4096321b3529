/*
 * Keeps a name, the community view model and two int values so a detail screen can be rendered
 * again later with a new Composer and Integer. classId 0 picks the kit-detail screen, 1 the
 * post-details screen, and any other value the recording-detail screen. All three targets share
 * one parameter order, so the same captured fields serve every case.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class CommunityStringComposeLambda implements Function2 {
   public final int classId;
   public final String name;
   public final CommunityViewModel model;
   public final int flags;
   public final int extraFlags;

   public CommunityStringComposeLambda(String name, CommunityViewModel model, int flags, int extraFlags, int id) {
      this.classId = id;
      this.name = name;
      this.model = model;
      this.flags = flags;
      this.extraFlags = extraFlags;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Object result;
      switch (this.classId) {
         case 0:
            result = KitDetailScreenKt.renderKitDetailScreen(
               this.name, this.model, this.flags, this.extraFlags, (Composer)p1, (Integer)p2
            );
            break;
         case 1:
            result = PostDetailsScreenKt.recomposePostDetailsScreen(
               this.name, this.model, this.flags, this.extraFlags, (Composer)p1, (Integer)p2
            );
            break;
         // An unknown classId is not rejected; it renders the recording-detail screen.
         default:
            result = RecordingDetailScreenKt.renderRecordingDetailScreen(
               this.name, this.model, this.flags, this.extraFlags, (Composer)p1, (Integer)p2
            );
      }

      return result;
   }
}

/*
 * Stores what is needed to redraw one icon-with-count element, namely the icon, label, tint,
 * enabled flag, click callback and two int values. The composable can then be called again later
 * with a fresh Composer and Integer. classId selects which of three identically shaped
 * renderIconWithCount functions receives them: 0 for kit detail, 1 for recording detail, and
 * anything else for the kit-detail dialog.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.belnonia.instrument.features.community.components.KitDetailDialogKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CommunityImageLambda implements Function2 {
   public final int classId;
   public final ImageVector icon;
   public final String label;
   public final long tint;
   public final boolean enabled;
   public final Function0 onClick;
   /**
    * flags and extraFlags are passed through untouched in the two positions just before the
    * Composer, separate from the Integer supplied on each call.
    */
   public final int flags;
   public final int extraFlags;

   public CommunityImageLambda(
      ImageVector icon,
      String label,
      long tint,
      boolean enabled,
      Function0 onClick,
      int flags,
      int extraFlags,
      int id
   ) {
      this.classId = id;
      this.icon = icon;
      this.label = label;
      this.tint = tint;
      this.enabled = enabled;
      this.onClick = onClick;
      this.flags = flags;
      this.extraFlags = extraFlags;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Object result;
      // The seven captured values are forwarded in constructor order in every branch. Reordering
      // the constructor parameters without updating these calls would silently swap values of the
      // same type, such as flags and extraFlags.
      switch (this.classId) {
         case 0:
            result = KitDetailScreenKt.renderIconWithCount(
               this.icon,
               this.label,
               this.tint,
               this.enabled,
               this.onClick,
               this.flags,
               this.extraFlags,
               (Composer)p1,
               (Integer)p2
            );
            break;
         case 1:
            result = RecordingDetailScreenKt.renderIconWithCount(
               this.icon,
               this.label,
               this.tint,
               this.enabled,
               this.onClick,
               this.flags,
               this.extraFlags,
               (Composer)p1,
               (Integer)p2
            );
            break;
         default:
            result = KitDetailDialogKt.renderIconWithCount(
               this.icon,
               this.label,
               this.tint,
               this.enabled,
               this.onClick,
               this.flags,
               this.extraFlags,
               (Composer)p1,
               (Integer)p2
            );
      }

      return result;
   }
}

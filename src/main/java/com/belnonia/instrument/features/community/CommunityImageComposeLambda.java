/*
 * Captures an enabled flag, an ImageVector and a long tint value, then forwards them with the
 * Composer and Integer it receives to one of three icon renderers. classId 0 targets the
 * kit-detail screen, 1 the recording-detail screen, and any other value the kit-detail dialog.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.belnonia.instrument.features.community.components.KitDetailDialogKt;

import kotlin.jvm.functions.Function2;

public final class CommunityImageComposeLambda implements Function2 {
   public final int classId;
   public final boolean enabled;
   public final ImageVector icon;
   public final long tint;

   public CommunityImageComposeLambda(boolean enabled, ImageVector icon, long tint, int id) {
      this.classId = id;
      this.enabled = enabled;
      this.icon = icon;
      this.tint = tint;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Object result;
      // All three branches take the same five arguments in the same order, so the captured fields
      // serve every case without reshuffling.
      switch (this.classId) {
         case 0:
            result = KitDetailScreenKt.renderIconWithCountContent(
               this.enabled, this.icon, this.tint, (Composer)p1, (Integer)p2
            );
            break;
         case 1:
            result = RecordingDetailScreenKt.renderCountIcon(
               this.enabled, this.icon, this.tint, (Composer)p1, (Integer)p2
            );
            break;
         default:
            result = KitDetailDialogKt.iconOrProgressContent(
               this.enabled, this.icon, this.tint, (Composer)p1, (Integer)p2
            );
      }

      return result;
   }
}

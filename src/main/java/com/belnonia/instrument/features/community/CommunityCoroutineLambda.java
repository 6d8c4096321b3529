/*
 * Wraps one captured object as a Function3 whose meaning is chosen by classId. Cases 0 to 3 render
 * column content, passing the captured value on with a ColumnScope, Composer and Integer. Cases 4
 * to 6 ignore most or all arguments, run a side effect and return Unit. The captured target must
 * match the type that the chosen case casts it to.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.community.models.PublishedKit;
import com.belnonia.instrument.features.premium.PremiumActiveScreenKt;
import com.belnonia.instrument.features.settings.PartnerApp;
import com.belnonia.instrument.features.settings.PartnerAppItem_ktKt;
import com.belnonia.instrument.features.settings.SettingsScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import td.h_2;

public final class CommunityCoroutineLambda implements Function3 {
   public final int classId;
   public final Object target;

   public CommunityCoroutineLambda(Object target, int id) {
      this.classId = id;
      this.target = target;
   }

   // always dispatches to case 5; the second argument is not used
   public CommunityCoroutineLambda(td.c_2 target, td.b_2 unused) {
      this.classId = 5;
      this.target = target;
   }

   @Override
   public final Object invoke(Object p1, Object p2, Object p3) {
      Object result;
      switch (this.classId) {
         case 0:
            result = RecordingDetailScreenKt.renderKitUsedCard(
               (PublishedKit)this.target,
               (ColumnScope)p1,
               (Composer)p2,
               (Integer)p3
            );
            break;
         case 1:
            result = PremiumActiveScreenKt.premiumActiveScreenContent(
               (Function0)this.target,
               (ColumnScope)p1,
               (Composer)p2,
               (Integer)p3
            );
            break;
         case 2:
            result = PartnerAppItem_ktKt.partnerAppIconContent(
               (PartnerApp)this.target,
               (ColumnScope)p1,
               (Composer)p2,
               (Integer)p3
            );
            break;
         case 3:
            result = SettingsScreenKt.slotColumnContent((Function2)this.target, (ColumnScope)p1, (Composer)p2, (Integer)p3);
            break;
         // Forwards only the first argument, cast to Throwable, to the captured Function1; p2 and
         // p3 are ignored, and a null first argument is passed on unchanged.
         case 4: {
            Function1 handler = (Function1)this.target;
            Throwable cause = (Throwable)p1;
            handler.invoke(cause);
            result = Unit.INSTANCE;
            break;
         }
         // Sets the value reached through td.c_2.h on the target to null, then calls f(null) on
         // it, in that order, on every call; none of the three arguments is read.
         case 5: {
            td.c_2 lockTarget = (td.c_2)this.target;
            td.c_2.h.set(lockTarget, null);
            lockTarget.f(null);
            result = Unit.INSTANCE;
            break;
         }
         // Any classId above 5, or below 0, reaches here and calls b() on the target, which must
         // then be an h_2; the arguments are ignored.
         default: {
            h_2 syncTarget = (h_2)this.target;
            syncTarget.b();
            result = Unit.INSTANCE;
         }
      }

      return result;
   }
}

/*
 * Forwards a captured State, plus the scope, Composer and Integer it receives, to one of five
 * small row or column content functions chosen by classId. These are the submit label and error
 * message for post creation, the purchase button content for premium, and two settings rows.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.premium.BuyPremiumScreenKt;
import com.belnonia.instrument.features.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function3;

public final class CommunityRowScopeLambda implements Function3 {
   public final int classId;
   public final State state;

   public CommunityRowScopeLambda(State state, int id) {
      this.classId = id;
      this.state = state;
   }

   @Override
   public final Object invoke(Object p1, Object p2, Object p3) {
      int id = this.classId;
      // Unboxed before dispatch, so a null third argument fails for every classId.
      int flags = (Integer)p3;
      Object result;
      switch (id) {
         case 0:
            result = CreatePostScreenKt.renderSubmitLabel(this.state, (RowScope)p1, (Composer)p2, flags);
            break;
         // Unlike the other cases, this one expects a ColumnScope rather than a RowScope as the
         // first argument.
         case 1:
            result = CreatePostScreenKt.renderErrorMessage(this.state, (ColumnScope)p1, (Composer)p2, flags);
            break;
         case 2:
            result = BuyPremiumScreenKt.renderPurchaseButtonContent(this.state, (RowScope)p1, (Composer)p2, flags);
            break;
         case 3:
            result = SettingsScreenKt.stateRowContent(this.state, (RowScope)p1, (Composer)p2, flags);
            break;
         default:
            result = SettingsScreenKt.stateActionRowContent(this.state, (RowScope)p1, (Composer)p2, flags);
      }

      return result;
   }
}

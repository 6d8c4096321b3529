/*
 * Holds one State and, when invoked with a Composer and an Integer, passes them to one of three
 * content functions chosen by classId: a character counter for post creation, or a label or value
 * in the settings screen.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function2;

public final class CommunityFlagComposeLambda implements Function2 {
   public final int classId;
   public final State state;

   public CommunityFlagComposeLambda(State state, int id) {
      this.classId = id;
      this.state = state;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      int id = this.classId;
      // Unboxed once before the switch, so a null second argument throws NullPointerException
      // whatever the classId.
      int flags = (Integer)p2;
      Object result;
      switch (id) {
         case 0:
            result = CreatePostScreenKt.renderCharCounter(this.state, (Composer)p1, flags);
            break;
         case 1:
            result = SettingsScreenKt.stateLabelContent(this.state, (Composer)p1, flags);
            break;
         default:
            result = SettingsScreenKt.stateValueContent(this.state, (Composer)p1, flags);
      }

      return result;
   }
}

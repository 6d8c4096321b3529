/*
 * Holds four captured objects in untyped fields. On a no-argument invoke, it casts them to the
 * types expected by one of four static methods picked by selector. The same field holds a
 * different kind of object for each selector; for example, state is a DataClearingManager for 0, a
 * State for 1 and an EditProfileViewModel for 2. There are three constructors, and two of them fix
 * the selector, so the constructor a caller chooses must match the types its branch casts to.
 */
package com.belnonia.instrument.core.ui.components;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.core.utils.DataClearingManager;
import com.belnonia.instrument.features.community.CommunityViewModel;
import com.belnonia.instrument.features.community.KitDetailScreenKt;
import com.belnonia.instrument.features.community.models.PublishedKit;
import com.belnonia.instrument.features.profile.EditProfileViewModel;
import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;
import com.belnonia.instrument.features.profile.UserOnboardingPreferences;
import com.belnonia.instrument.features.recordings.RecordingDoneScreenKt;

import ld.b0_2;

import ra.p_2;

import s3.c0_2;

public final class DeferredScreenAction implements ra.a_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   public final Object state;
   public final Object scope;
   public final Object model;
   public final Object item;

   /**
    * General constructor, used for selectors 0 and 2. It stores its arguments without checks, so a
    * type mismatch only shows up as a ClassCastException when invoke runs.
    */
   public DeferredScreenAction(b0_2 scope, Object state, Object model, Object item, int selector) {
      this.selector = selector;
      this.scope = scope;
      this.state = state;
      this.model = model;
      this.item = item;
   }

   /**
    * Fixes the selector at 3. Its three MutableState arguments are passed back out in the same
    * order: model, item, state.
    */
   public DeferredScreenAction(p_2 scope, MutableState model, MutableState item, MutableState state) {
      this.selector = 3;
      this.scope = scope;
      this.model = model;
      this.item = item;
      this.state = state;
   }

   public DeferredScreenAction(State state, b0_2 scope, CommunityViewModel model, PublishedKit item) {
      this.selector = 1;
      this.state = state;
      this.scope = scope;
      this.model = model;
      this.item = item;
   }

   @Override
   public final Object invoke() {
      switch(this.selector) {
      case 0:
         return ClearDataSuggestionKt.launchClearDataJob$lambda$0((b0_2)this.scope, (DataClearingManager)this.state, (MutableState)this.model, (MutableState)this.item);
      case 1:
         return KitDetailScreenKt.KitDetailScreen$lambda$6((State)this.state, (b0_2)this.scope, (CommunityViewModel)this.model, (PublishedKit)this.item);
      case 2:
         return ProfileCompletionScreenKt.profileCompletionActions$lambda$1((b0_2)this.scope, (EditProfileViewModel)this.state, (UserOnboardingPreferences)this.model, (c0_2)this.item);
      default:
         return RecordingDoneScreenKt.publishAndClose$lambda$1$0((p_2)this.scope, (MutableState)this.model, (MutableState)this.item, (MutableState)this.state);
      }
   }
}

/*
 * Holds one MutableState. When invoked with a Composer and an int, it passes all three to one of
 * nine static methods spread over the clear-data, community, post details, recording detail,
 * settings and kit component code. Cases 0 to 7 each name one method, and any other selector
 * reaches AddFromLibraryDialog. The chosen method's return value is handed back unchanged.
 */
package com.belnonia.instrument.core.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.community.CommunityScreenKt;
import com.belnonia.instrument.features.community.PostDetailsScreenKt;
import com.belnonia.instrument.features.community.RecordingDetailScreenKt;
import com.belnonia.instrument.features.settings.SettingsScreenKt;
import com.belnonia.instrument.shared.KitComponentsKt;

import ra.p_2;

public final class StatefulScreenContent implements p_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   /**
    * The single captured value. Each branch passes it as the first argument, so instances differ
    * only in which state and which selector they hold.
    */
   public final MutableState state;

   public StatefulScreenContent(MutableState state, int selector) {
      this.selector = selector;
      this.state = state;
   }

   @Override
   public final Object invoke(Object composerArg, Object flagsArg) {
      // The casts assume composerArg is a Composer and flagsArg is an Integer. A wrong type throws
      // ClassCastException, and a null flag throws NullPointerException.
      switch(this.selector) {
      case 0:
         Composer clearComposer = (Composer)composerArg;
         int clearValue = (Integer)flagsArg;
         return ClearDataSuggestionKt.ClearDataSuggestion$lambda$6$5(this.state, clearComposer, clearValue);
      case 1:
         Composer communityComposer = (Composer)composerArg;
         int communityValue = (Integer)flagsArg;
         return CommunityScreenKt.CommunityScreen$lambda$8$lambda$4$column_1280(this.state, communityComposer, communityValue);
      case 2:
         Composer headerComposer = (Composer)composerArg;
         int headerValue = (Integer)flagsArg;
         return PostDetailsScreenKt.PostHeader$lambda$7$lambda$4$2(this.state, headerComposer, headerValue);
      case 3:
         Composer recordingComposer = (Composer)composerArg;
         int recordingValue = (Integer)flagsArg;
         return RecordingDetailScreenKt.RecordingDetailContent$lambda$18$0(this.state, recordingComposer, recordingValue);
      // Selectors 4 to 6 all call into SettingsScreenKt with the same argument shape and differ
      // only in which method runs.
      case 4:
         Composer settingsComposer = (Composer)composerArg;
         int settingsValue = (Integer)flagsArg;
         return SettingsScreenKt.SettingsScreen$lambda$14(this.state, settingsComposer, settingsValue);
      case 5:
         Composer deleteComposer = (Composer)composerArg;
         int deleteValue = (Integer)flagsArg;
         return SettingsScreenKt.DeleteAccountDialog$lambda$7(this.state, deleteComposer, deleteValue);
      case 6:
         Composer profileComposer = (Composer)composerArg;
         int profileValue = (Integer)flagsArg;
         return SettingsScreenKt.UserProfileSection$lambda$3$1(this.state, profileComposer, profileValue);
      case 7:
         Composer switchComposer = (Composer)composerArg;
         int switchValue = (Integer)flagsArg;
         return KitComponentsKt.SwitchKitFromLibraryDialog$lambda$4$2(this.state, switchComposer, switchValue);
      // Selector 8, and any value not matched above (negatives included), lands here.
      default:
         Composer libraryComposer = (Composer)composerArg;
         int libraryValue = (Integer)flagsArg;
         return KitComponentsKt.AddFromLibraryDialog$lambda$4$1(this.state, libraryComposer, libraryValue);
      }
   }
}

/*
 * Wraps many unrelated one-argument callbacks in a single Function1 and picks the behavior by the
 * kind number fixed at construction. invoke switches on kind, casts arg to the type that case
 * expects, and then either does its work inline or returns whatever a static helper returns. Cases
 * 0 and 1 act only by side effect, logging an exception or registering JSON element descriptors,
 * and then yield UnitValue.INSTANCE. Case 2 formats a map entry as text, and the other cases pass
 * their helper's result straight through. Calls share no state beyond the final kind field.
 */
package app.callbacks;

import android.util.Log;

import androidx.compose.runtime.DisposableEffectScope;

import app.core.ProviderInput;

import callbacks.UnitValue;

import com.google.android.gms.ads.AdView;
import com.google.firebase.sessions.FirebaseSessionsComponent;
import com.belnonia.instrument.core.cache.PersistentCacheManager;
import com.belnonia.instrument.core.storage.CloudflareR2UploadManager;
import com.belnonia.instrument.core.ui.banner.AdMobBannerKt;
import com.belnonia.instrument.features.auth.LoginScreenKt;
import com.belnonia.instrument.features.community.CommunityScreenKt;
import com.belnonia.instrument.features.community.CommunityViewModel;
import com.belnonia.instrument.features.community.KitDetailScreenKt;
import com.belnonia.instrument.features.community.PostDetailsScreenKt;
import com.belnonia.instrument.features.community.RecordingDetailScreenKt;
import com.belnonia.instrument.features.community.components.KitDetailDialogKt;
import com.belnonia.instrument.features.community.models.Comment;
import com.belnonia.instrument.features.community.models.CommunityUser;
import com.belnonia.instrument.features.community.models.FeedItem;
import com.belnonia.instrument.features.community.models.PublishedKit;
import com.belnonia.instrument.features.community.models.PublishedPost;
import com.belnonia.instrument.features.community.models.PublishedRecording;
import com.belnonia.instrument.features.create.KitImageCacheManager;
import com.belnonia.instrument.features.create.ListUserKitsViewModel;
import com.belnonia.instrument.features.create.ListUserKitsViewModelFactory;
import com.belnonia.instrument.features.create.PadDownloadManager;
import com.belnonia.instrument.features.create.edit.ImagePickerDialogKt;
import com.belnonia.percussao.PercussaoApp;

import descriptors.DescriptorBuilder;

import java.io.File;
import java.util.Map;

import json.DeferredDescriptor;
import json.JsonConfigBuilder;
import json.JsonValue;

import jsonio.JsonStrings;

import jsonsupport.DescriptorSupplier;

import lambdas.Function1;

public final class DispatchFunction1 implements Function1 {
    /**
     * Chosen once by the creator and final, so one instance always runs the same branch of invoke.
     * Kinds 0 to 28 each have their own case, and any other value falls to the default.
     */
    public final int kind;

    public DispatchFunction1(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg) {
        // No case checks instanceof before casting arg, so an argument of the wrong type throws
        // ClassCastException instead of returning a value.
        switch(this.kind) {
            case 0:
                Exception error = (Exception)arg;
                int stable = PercussaoApp.$stable;
                // Calling getClass on the cast value throws NullPointerException for a null arg,
                // so a null error is never logged.
                error.getClass();
                Log.e("PercussaoApp", "Failed to get FCM token", error);
                break;
            case 1:
                DescriptorBuilder descriptorBuilder = (DescriptorBuilder)arg;
                descriptorBuilder.getClass();
                // The five element names are added in this fixed order. Each is paired with a
                // DeferredDescriptor over a DescriptorSupplier numbered 1 to 5 in the same order,
                // so reordering either list changes which supplier sits behind which name.
                descriptorBuilder.addElement("JsonPrimitive", new DeferredDescriptor(new DescriptorSupplier(1)));
                descriptorBuilder.addElement("JsonNull", new DeferredDescriptor(new DescriptorSupplier(2)));
                descriptorBuilder.addElement("JsonLiteral", new DeferredDescriptor(new DescriptorSupplier(3)));
                descriptorBuilder.addElement("JsonObject", new DeferredDescriptor(new DescriptorSupplier(4)));
                descriptorBuilder.addElement("JsonArray", new DeferredDescriptor(new DescriptorSupplier(5)));
                break;
            case 2:
                Map.Entry entry = (Map.Entry)arg;
                entry.getClass();
                String key = (String)entry.getKey();
                JsonValue value = (JsonValue)entry.getValue();
                // The key goes through JsonStrings.appendQuoted, while the value is appended
                // through its own toString. A key k and value v therefore produce the quoted form
                // of k, then a colon, then the text of v, with no spaces.
                StringBuilder text = new StringBuilder();
                JsonStrings.appendQuoted(text, key);
                text.append(':');
                text.append(value);
                return text.toString();
            case 3:
                return FirebaseSessionsComponent.MainModule.Companion.c((ProviderInput)arg);
            case 4:
                return PersistentCacheManager.configureJson((JsonConfigBuilder)arg);
            case 5:
                return CloudflareR2UploadManager.configureJson((JsonConfigBuilder)arg);
            case 6:
                return AdMobBannerKt.releaseAdView((AdView)arg);
            case 7:
                return AdMobBannerKt.onDisposeEffect((DisposableEffectScope)arg);
            case 8:
                return LoginScreenKt.ignoreError((Throwable)arg);
            case 9:
                return CommunityScreenKt.feedItemKey((FeedItem)arg);
            case 10:
                return CommunityScreenKt.onCommentClick((Comment)arg);
            // Cases 11 to 16 call the add and remove helpers for kit, post and recording likes,
            // and each returns its helper's result unchanged.
            case 11:
                return CommunityViewModel.addKitLike((PublishedKit)arg);
            case 12:
                return CommunityViewModel.removePostLike((PublishedPost)arg);
            case 13:
                return CommunityViewModel.removeRecordingLike((PublishedRecording)arg);
            case 14:
                return CommunityViewModel.addPostLike((PublishedPost)arg);
            case 15:
                return CommunityViewModel.addRecordingLike((PublishedRecording)arg);
            case 16:
                return CommunityViewModel.removeKitLike((PublishedKit)arg);
            case 17:
                return KitDetailScreenKt.onDisposeEffect((DisposableEffectScope)arg);
            case 18:
                return KitDetailScreenKt.onCommentItemClick((Comment)arg);
            case 19:
                return PostDetailsScreenKt.onCommentClick((Comment)arg);
            case 20:
                return RecordingDetailScreenKt.ignoreComment((Comment)arg);
            case 21:
                return RecordingDetailScreenKt.ignoreCommunityUser((CommunityUser)arg);
            case 22:
                return KitDetailDialogKt.requireAuthorPresent((CommunityUser)arg);
            case 23:
                return KitImageCacheManager.isRegularFile((File)arg);
            case 24:
                return KitImageCacheManager.fileLength((File)arg);
            case 25:
                return ListUserKitsViewModel.onKitId((String)arg);
            case 26:
                return ListUserKitsViewModelFactory.discardKitId((String)arg);
            case 27:
                return PadDownloadManager.isRegularFile((File)arg);
            case 28:
                return PadDownloadManager.fileLength((File)arg);
            // Reached for any kind other than 0 to 28, including negative values, so arg must then
            // be a String.
            default:
                return ImagePickerDialogKt.ignoreValue((String)arg);
        }

        // Only cases 0 and 1 break out of the switch to reach this line; every other case returns
        // from inside it.
        return UnitValue.INSTANCE;
    }
}

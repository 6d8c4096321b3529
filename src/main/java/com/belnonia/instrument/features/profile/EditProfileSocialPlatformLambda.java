/*
 * Adapts seven composables that each take a SocialPlatform to Function2(Composer, Integer). Kinds
 * 0 to 4 render content from EditProfileBottomSheetKt, while kind 5 and every other value render
 * content from ProfileCompletionScreenKt. The kind numbers do not follow the order of the target
 * names.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class EditProfileSocialPlatformLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;
    public final SocialPlatform platform;

    public EditProfileSocialPlatformLambda(SocialPlatform socialPlatform, int i) {
        this.kind = i;
        this.platform = socialPlatform;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The mapping is not sequential: kind 0 renders the fourth platform content, 1 the third,
        // 2 the first, 3 the second and 4 the fifth.
        switch (this.kind) {
            case 0:
                return EditProfileBottomSheetKt.fourthPlatformContent(this.platform, (Composer) obj, ((Integer) obj2).intValue());
            case 1:
                return EditProfileBottomSheetKt.thirdPlatformContent(this.platform, (Composer) obj, ((Integer) obj2).intValue());
            case 2:
                return EditProfileBottomSheetKt.firstPlatformContent(this.platform, (Composer) obj, ((Integer) obj2).intValue());
            case 3:
                return EditProfileBottomSheetKt.secondPlatformContent(this.platform, (Composer) obj, ((Integer) obj2).intValue());
            case 4:
                return EditProfileBottomSheetKt.fifthPlatformContent(this.platform, (Composer) obj, ((Integer) obj2).intValue());
            case 5:
                return ProfileCompletionScreenKt.firstPlatformContent(this.platform, (Composer) obj, ((Integer) obj2).intValue());
            // Kind 6 and any value outside 0 to 5, including negatives, reach this branch.
            default:
                return ProfileCompletionScreenKt.secondPlatformContent(this.platform, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}

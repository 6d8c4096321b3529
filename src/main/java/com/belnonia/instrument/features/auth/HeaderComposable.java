/*
 * Carries the arguments for one of two button composables and replays them when invoked with a
 * Composer and an Integer flag. The constructor chosen sets the index. The one starting with a
 * String selects the sign-in button. The one starting with the click action selects the
 * edit-header button, where content holds a p_2 instead of text.
 */
package com.belnonia.instrument.features.auth;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.create.edit.EditKitHeaderKt;

import ra.p_2;

public final class HeaderComposable implements p_2 {
    public final int changed;

    public final boolean enabled;

    // Selects which composable call runs.
    public final int index;
    /**
     * Forwarded unchanged, alongside changed, to the target call and read nowhere else.
     */
    public final int defaults;

    public final Object content;

    public final Modifier modifier;

    public final ra.a_2 onClick;

    public HeaderComposable(String str, boolean z, ra.a_2 onClick, Modifier modifier, int changed, int defaults) {
        this.index = 0;
        this.content = str;
        this.enabled = z;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.index) {
            case 0:
                return LoginScreenKt.recomposeGoogleSignInButton((String) this.content, this.enabled, this.onClick, this.modifier, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
            default:
                // content is cast to p_2 here; the String constructor fixes index 0, so its
                // instances never reach this branch.
                return EditKitHeaderKt.invokeEditHeaderButton(this.onClick, this.enabled, this.modifier, (p_2) this.content, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
        }
    }

    public HeaderComposable(ra.a_2 onClick, boolean z, Modifier modifier, p_2 content, int changed, int defaults) {
        this.index = 1;
        this.onClick = onClick;
        this.enabled = z;
        this.modifier = modifier;
        this.content = content;
        this.changed = changed;
        this.defaults = defaults;
    }
}

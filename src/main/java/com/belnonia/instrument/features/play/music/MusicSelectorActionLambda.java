/*
 * Binds a MusicSelectorViewModel so that a one-argument callback receiving a Music item can hand
 * that item to a handler chosen by kind: 0 for onRecentMusicSelected, and any other value for
 * onMusicRemoveRequested.
 */
package com.belnonia.instrument.features.play.music;

import com.belnonia.instrument.features.play.Music;

import kotlin.jvm.functions.Function1;

public final class MusicSelectorActionLambda implements Function1 {
    // Selects which action invoke() forwards to.
    public final int kind;
    public final MusicSelectorViewModel viewModel;

    public MusicSelectorActionLambda(final MusicSelectorViewModel viewModel, final int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    /**
     * o is cast to Music, and the handler's result is returned as is.
     */
    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            default: {
                return MusicSelectorContentKt.onMusicRemoveRequested(this.viewModel, (Music) o);
            }
            case 0: {
                return MusicSelectorContentKt.onRecentMusicSelected(this.viewModel, (Music) o);
            }
        }
    }
}

/*
 * Shares one MutableState across four two-argument callbacks: two composable tab builders and two
 * handlers that store a MediaPlayer into it.
 */
package com.belnonia.instrument.features.create.edit;

import android.media.MediaPlayer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import ra.p_2;

public final class PlayerStateLambda implements p_2 {
    public final int variant;
    public final MutableState state;

    public PlayerStateLambda(MutableState state, int variant) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Variants 0 and 1 read the arguments as a Composer and an Integer. Variant 2 and the
        // default read a MediaPlayer and a Boolean, so the caller's argument types must match the
        // variant.
        switch (this.variant) {
            case 0:
                return ImagePickerDialogKt.buildTabs(this.state, (Composer) p1, ((Integer) p2).intValue());
            case 1:
                return SoundPickerDialogKt.SoundPickerTabs(this.state, (Composer) p1, ((Integer) p2).intValue());
            case 2:
                return SoundPickerDialogKt.storePlayerOnPlay(this.state, (MediaPlayer) p1, ((Boolean) p2).booleanValue());
            default:
                return SoundPickerDialogKt.storePickerPlayer(this.state, (MediaPlayer) p1, ((Boolean) p2).booleanValue());
        }
    }
}

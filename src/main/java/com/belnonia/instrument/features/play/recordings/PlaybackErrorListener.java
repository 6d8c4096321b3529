/*
 * Adapts MediaPlayer's error callback to one of two static handlers, each of which also receives
 * the AudioFilePlaybackEngine. Kind 0 routes to
 * AudioFilePlaybackEngine$loadAudioFromUrl$2.handleError; any other value routes to
 * AudioFilePlaybackEngine.handleUriError.
 */
package com.belnonia.instrument.features.play.recordings;

import android.media.MediaPlayer;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    // Selects which error handler is called.
    public final int kind;
    public final AudioFilePlaybackEngine engine;

    public PlaybackErrorListener(final AudioFilePlaybackEngine engine, final int kind) {
        this.kind = kind;
        this.engine = engine;
    }

    /**
     * n and n2 are MediaPlayer's what and extra codes, passed on untouched. Returning true marks
     * the error as handled; returning false makes MediaPlayer call its completion listener.
     */
    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, final int n, final int n2) {
        switch (this.kind) {
            default: {
                return AudioFilePlaybackEngine.handleUriError(this.engine, mediaPlayer, n, n2);
            }
            case 0: {
                return AudioFilePlaybackEngine$loadAudioFromUrl$2.handleError(this.engine, mediaPlayer, n, n2);
            }
        }
    }
}

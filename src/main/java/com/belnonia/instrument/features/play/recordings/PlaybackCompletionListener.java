/*
 * Adapts MediaPlayer's completion callback to one of two static handlers, each of which also
 * receives the AudioFilePlaybackEngine. Kind 0 routes to the handler in
 * AudioFilePlaybackEngine$loadAudioFromUrl$2; any other value routes to
 * AudioFilePlaybackEngine.handleUriCompletion.
 */
package com.belnonia.instrument.features.play.recordings;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    // Selects which completion handler is called.
    public final int kind;
    public final AudioFilePlaybackEngine engine;

    public PlaybackCompletionListener(final AudioFilePlaybackEngine engine, final int kind) {
        this.kind = kind;
        this.engine = engine;
    }

    /**
     * MediaPlayer calls this when playback reaches the end of its source, and the player that
     * finished is passed on to the handler.
     */
    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        switch (this.kind) {
            default: {
                AudioFilePlaybackEngine.handleUriCompletion(this.engine, mediaPlayer);
                // Without this return, the default branch would fall through into case 0 and both
                // handlers would run.
                return;
            }
            case 0: {
                AudioFilePlaybackEngine$loadAudioFromUrl$2.handleCompletion(this.engine, mediaPlayer);
                return;
            }
        }
    }
}

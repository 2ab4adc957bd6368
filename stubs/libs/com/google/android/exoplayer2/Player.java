// Stand-in for ExoPlayer 2 (no version is served here): the player states and listener the app uses.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}

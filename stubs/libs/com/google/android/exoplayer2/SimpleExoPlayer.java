// Stand-in for ExoPlayer 2 (no version is served here): a plain player that decodes nothing. After prepare it
// reports STATE_READY to its listeners on the main thread; its duration is 0 unless a test sets it.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private long duration;
    private long position;

    public void prepare(MediaSource mediaSource) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, STATE_READY);
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /** For tests: the length of the media that this stand-in cannot read. */
    public void setDuration(long durationMs) {
        duration = durationMs;
    }

    public void stop() {
        playWhenReady = false;
    }

    public void release() {
        stop();
        listeners.clear();
    }
}

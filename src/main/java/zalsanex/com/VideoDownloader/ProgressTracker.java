package zalsanex.com.VideoDownloader;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Hands the player's current position to its listener on the main thread, every short interval,
 * from its creation until purgeHandler is called.
 */
public class ProgressTracker implements Runnable {
    public interface PositionListener {
        void progress(long position);
    }

    private static final long INTERVAL_MS = 100;
    private final SimpleExoPlayer player;
    private final PositionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressTracker(SimpleExoPlayer player, PositionListener listener) {
        this.player = player;
        this.listener = listener;
        handler.post(this);
    }

    @Override
    public void run() {
        listener.progress(player.getCurrentPosition());
        handler.postDelayed(this, INTERVAL_MS);
    }

    public void purgeHandler() {
        handler.removeCallbacks(this);
    }
}

/*
 * Robolectric tests for the cutting dialog opened from a row's scissors: its two seek bars set
 * start and stop marks in milliseconds, and Cut loads the server's cutting page with start and
 * length in seconds. openCutting lists one video through the backend, opens the dialog and fixes
 * the player's duration at 10 s. Each test then drives the bars and buttons and reads back the
 * dialog, the WebView URL and DownloadManager.
 */
package zalsanex.com.VideoDownloader;

import android.app.Dialog;
import android.app.DownloadManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;

import host.AppHost;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CuttingTest extends AppTestBase {
    /**
     * Set by openCutting, which each test calls first.
     */
    private MainActivity activity;
    private Dialog cutting;

    /** Lists the video of key v1 and taps the scissors of its row; the player reports a 10 s video. */
    private void openCutting() throws Exception {
        mediaFile("v1", "720p.mp4", 300_000);
        activity = openLink("https://www.youtube.com/watch?v=v1");
        RecyclerView rows = activity.findViewById(R.id.receyclerView);
        rows.getChildAt(0).findViewById(R.id.viett).performClick();
        // Set before the looper runs so the dialog picks up 10 000 ms, which the first test checks
        // as the stop bar's maximum.
        fragment(activity, GetVideo.class).simpleExoPlayer.setDuration(10_000);
        AppHost.idle();
        // The cutting dialog is the most recently shown one.
        cutting = ShadowDialog.getLatestDialog();
    }

    private <T extends View> T view(int id) {
        return cutting.findViewById(id);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A tap on a seek bar at x, as a finger would: the bar tracks a touch, then stops tracking. */
    private static void tap(SeekBar bar, float x) {
        long t = SystemClock.uptimeMillis();
        // The down and up events 50 ms apart make the bar start and then stop tracking, as a real
        // tap does.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void scissorsCutThePartBetweenTheMarksAndDownloadIt() throws Exception {
        openCutting();
        SeekBar start = view(R.id.startSeeking), stop = view(R.id.stopSeeking);
        assertEquals(10_000, stop.getMax());
        assertEquals(10_000, stop.getProgress());

        start.setProgress(2_500);
        stop.setProgress(7_000);
        // Advances the main looper 100 ms so delayed updates run; the label then shows the 7 000
        // ms stop mark as 00:00:07:000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:00:07:000", text(cutting, R.id.currentTime));

        view(R.id.cut).performClick();
        AppHost.idle();
        Dialog cutDownloader = ShadowDialog.getLatestDialog();
        WebView page = cutDownloader.findViewById(R.id.videoShowDowloadWindow);
        String video = server.url() + "/media/v1/720p.mp4";
        String loaded = shadowOf(page).getLastLoadedUrl();
        // start=2.5 is 2 500 ms in seconds, and diff=4.5 is 7 000 minus 2 500 ms; film carries the
        // media URL, URL-encoded.
        assertTrue(loaded, loaded.startsWith(server.url() + "/ultimate-hd-video-downloader/cuttingTmblr/tmblrCutting.php?"
                + "start=2.5&diff=4.5&film=" + URLEncoder.encode(video, UTF_8) + "&"));
        assertTrue(loaded, loaded.contains("&the_tit=v1&"));
        assertTrue(loaded, loaded.contains("&codec=mp4&"));

        View download = cutDownloader.findViewById(R.id.bttCutDownload);
        assertEquals(View.GONE, download.getVisibility());
        ((GetVideo.CutWebAppInterface) shadowOf(page).getJavascriptInterface("Android")).prepareDownload(video);
        AppHost.idle();
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        AppHost.idle();

        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        // Exactly one request, for the video URL itself.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(video, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void startMarkStaysBeforeStopMarkAndArrowsStepByTheChosenStep() throws Exception {
        openCutting();
        SeekBar start = view(R.id.startSeeking), stop = view(R.id.stopSeeking);
        // Taps at the left edge for the start mark and at the right edge for the stop mark; the
        // fine-tuning control is expected to appear afterwards.
        tap(start, 0);
        tap(stop, stop.getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, view(R.id.fineTuning).getVisibility());
        assertEquals(0, start.getProgress());

        view(R.id.fineTuning).performClick();
        // The milten choice makes each up arrow add 100 ms, so start goes from 0 to 100.
        ShadowDialog.getLatestDialog().findViewById(R.id.milten).performClick();
        view(R.id.startArrowUp).performClick();
        assertEquals(100, start.getProgress());
        view(R.id.fineTuning).performClick();
        // The timeseconds choice makes steps of 1 000 ms: 100 + 2 × 1 000 = 2 100.
        ShadowDialog.getLatestDialog().findViewById(R.id.timeseconds).performClick();
        view(R.id.startArrowUp).performClick();
        view(R.id.startArrowUp).performClick();
        assertEquals(2_100, start.getProgress());

        stop.setProgress(5_000);
        // Moving start past stop leaves stop at 5 000 and keeps start below it.
        start.setProgress(9_000);
        assertEquals(5_000, stop.getProgress());
        assertTrue(start.getProgress() + " < 5000", start.getProgress() < 5_000);
        // Moving stop below start still leaves stop above start.
        stop.setProgress(1_000);
        assertTrue(stop.getProgress() + " > " + start.getProgress(), stop.getProgress() > start.getProgress());
    }
}

/*
 * Checks the GetVideo tab after a link is shared to MainActivity. Media registered with mediaFile
 * under a video id become rows in the format list, and the headline shows the id or a message. The
 * pager switches tabs to match. Each test registers its media before openLink and asserts right
 * after openLink returns.
 */
package zalsanex.com.VideoDownloader;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class GetVideoTest extends AppTestBase {
    @Test
    public void sharedLinkListsItsFormats() throws Exception {
        // Three files under one id give three rows, as the count of 3 below shows; the sound-only
        // m4a is counted as well.
        mediaFile("abc123", "720p.mp4", 300_000);
        mediaFile("abc123", "1080p.webm", 200_000);
        mediaFile("abc123", "sound.m4a", 100_000);
        MainActivity activity = openLink("https://www.youtube.com/watch?v=abc123");

        assertEquals("abc123", headline(activity));
        RecyclerView rows = activity.findViewById(R.id.receyclerView);
        String screen = AppHost.screen(rows);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Each row renders as label, size, FPS and button text. The mp4 row comes first and offers
        // "Direct DL", while the webm row says "Download".
        assertTrue(screen, screen.startsWith("720p\n0.29 MB\nFPS: 30\nDirect DL\n"));
        assertTrue(screen, screen.contains("1080p\n0.20 MB\nFPS: 30\nDownload\n"));
        // Index 1 is the GetVideo tab, so a successful listing moves the pager there.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void secondSharedLinkListsItsOwnFormats() throws Exception {
        mediaFile("AaA111", "720p.mp4", 300_000);
        mediaFile("BbB222", "360p.mp4", 100_000);
        mediaFile("BbB222", "sound.m4a", 50_000);
        MainActivity activity = openLink("https://www.youtube.com/watch?v=AaA111");

        // The second share reaches the running activity through onNewIntent rather than a new
        // launch. It must replace the first link's rows, giving 2 rows instead of 1.
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=BbB222"));
        // The new listing arrives asynchronously, so the test polls until the headline names the
        // second id before reading rows.
        AppHost.await(() -> headline(activity).equals("BbB222"));

        RecyclerView rows = activity.findViewById(R.id.receyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(AppHost.screen(rows), AppHost.screen(rows).startsWith("360p\n"));
    }

    @Test
    public void linkWithoutFormatsShowsRedWarning() throws Exception {
        // No mediaFile call was made, so this id has no formats.
        MainActivity activity = openLink("https://www.youtube.com/watch?v=nothing");

        assertEquals(activity.getString(R.string.videowarning), headline(activity));
        assertEquals(ContextCompat.getColor(activity, R.color.red),
                ((TextView) activity.findViewById(R.id.headline)).getCurrentTextColor());
    }

    @Test
    public void unreachableBackendShowsWentWrong() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket at once leaves a port where
        // connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // With the "server" property pointing at that dead port, the listing request fails and the
        // headline must show wentWrong.
        System.setProperty("server", "http://127.0.0.1:" + port);
        MainActivity activity = openLink("https://www.youtube.com/watch?v=abc123");

        assertEquals(activity.getString(R.string.wentWrong), headline(activity));
    }

    @Test
    public void formatNeedingPopUpWhenNotAllowedShowsNotAllowedDialog() throws Exception {
        mediaFile("76543", "1080p.webm", 200_000);
        MainActivity activity = openLink("https://vimeo.com/76543");

        // A format that needs a pop-up is refused here: the headline shows disPop, a dialog with
        // disPopOk opens, and the pager stays on tab 0.
        assertEquals(activity.getString(R.string.disPop), headline(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.disPopOk));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }
}

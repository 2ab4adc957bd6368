/*
 * Robolectric tests that follow a shared YouTube or Tumblr link from the format list to a
 * DownloadManager request and a row in the Downloads tab. Complete rows download when tapped. Rows
 * needing conversion open a dialog whose page is fetched from the backend, its URL handed back
 * through the Android bridge, and Download tapped. assertDownload then checks the request's URI,
 * destination and title, the list's row count, and that the pager moved to the Downloads tab.
 */
package zalsanex.com.VideoDownloader;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {
    // Robolectric 4.18.1 numbers a test's downloads from 0
    private static final String LINK = "https://www.youtube.com/watch?v=abc123";

    @Test
    public void completeVideoRowGoesStraightToDownloads() throws Exception {
        // One mp4 file under key abc123 forms row 0, which downloads without conversion.
        mediaFile("abc123", "720p.mp4", 300_000);
        MainActivity activity = openLink(LINK);

        tapRow(activity, 0);

        // Request 0 for media/abc123/720p.mp4, saved as abc123.mp4, with one request and one row
        // in total.
        assertDownload(activity, 0, "abc123/720p.mp4", "abc123.mp4", 1);
    }

    @Test
    public void conversionRowDownloadsTheUrlItsPageHandsOver() throws Exception {
        // A webm file forms a row that goes through the merge_to_mp4 page.
        mediaFile("abc123", "1080p.webm", 200_000);
        MainActivity activity = openLink(LINK);

        convertRow(activity, 0, "merge_to_mp4/GetVideo.php?");

        assertDownload(activity, 0, "abc123/1080p.webm", "abc123.webm", 1);
    }

    @Test
    public void tumblrConversionRowGoesThroughItsOwnPage() throws Exception {
        mediaFile("post4242", "480p.mp4", 300_000);
        mediaFile("post4242", "720p.webm", 200_000);
        MainActivity activity = openLink("https://lakeside.tumblr.com/post/post4242");

        // Row 1 is the webm file, which goes through the Tumblr cutting page.
        String pageUrl = convertRow(activity, 1, "cuttingTmblr/tmblrCutting.php?");

        assertTrue(pageUrl, pageUrl.contains("&codec=webm&which=tumblr"));
        // The id is 0 because this is the only download in the test.
        assertDownload(activity, 0, "post4242/720p.webm", "post4242.webm", 1);
    }

    @Test
    public void completionMarksThatDownloadDone() throws Exception {
        mediaFile("abc123", "720p.mp4", 300_000);
        mediaFile("abc123", "1080p.webm", 200_000);
        MainActivity activity = openLink(LINK);
        // Two downloads get ids 0 and 1; the converted one is request 1 and the second list row.
        tapRow(activity, 0);
        convertRow(activity, 1, "merge_to_mp4/GetVideo.php?");
        assertDownload(activity, 1, "abc123/1080p.webm", "abc123.webm", 2);

        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        // Marks request 1 successful so the receiver's query for that id reads STATUS_SUCCESSFUL.
        shadowOf(shadowOf(dm).getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries id 1, so only the second row should change to Done while the first
        // stays Downloading.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        AppHost.idle();

        String list = AppHost.screen(activity.findViewById(R.id.downloadList));
        assertTrue(list, list.matches("(?s).*\nabc123\\.mp4\nDownloading\n.*\nabc123\\.webm\nDone\n.*"));
        // A completion toast is expected as well.
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }

    private static void tapRow(MainActivity activity, int row) {
        RecyclerView rows = activity.findViewById(R.id.receyclerView);
        // Taps the viet view of the row at that position, then lets the main looper run.
        rows.getLayoutManager().findViewByPosition(row).findViewById(R.id.viet).performClick();
        AppHost.idle();
    }

    /** Taps a row needing conversion and plays the conversion page's part, then taps Download; returns the page's URL. */
    private String convertRow(MainActivity activity, int row, String pagePath) throws Exception {
        tapRow(activity, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.wbView);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        // The dialog's page has to come from the backend under the expected path.
        assertTrue(pageUrl, pageUrl.startsWith(server.url() + "/ultimate-hd-video-downloader/" + pagePath));

        // Fetches the page from the backend as the WebView would, to find the URL its script hands
        // to Android.showToast.
        HttpURLConnection c = (HttpURLConnection) new URL(pageUrl).openConnection();
        String html;
        try (InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("Android\\.showToast\\(url\\)").matcher(html);
        assertTrue(html, m.find());
        // Captures the quoted value of var url, which contains no quotes or backslashes.
        m = Pattern.compile("var url = \"([^\"\\\\]*)\";").matcher(html);
        assertTrue(html, m.find());
        ((GetVideo.WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).showToast(m.group(1));
        AppHost.idle();

        // Download is tapped only after the URL was handed over.
        dialog.findViewById(R.id.bttdownload).performClick();
        AppHost.idle();
        return pageUrl;
    }

    private void assertDownload(MainActivity activity, long id, String file, String name, int rows) throws Exception {
        ShadowDownloadManager dm = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(rows, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
        assertEquals(Uri.parse(server.url() + "/media/" + file), request.getUri());
        File expected = new File(activity.getExternalFilesDir("ultimate-yt-downloader"), name);
        // Canonical files make differently spelled paths to the same file compare equal.
        assertEquals(expected.getCanonicalFile(), new File(request.getDestination().getPath()).getCanonicalFile());
        assertEquals(name, request.getTitle().toString());

        RecyclerView list = activity.findViewById(R.id.downloadList);
        assertEquals(rows, list.getAdapter().getItemCount());
        assertTrue(AppHost.screen(list), AppHost.screen(list).contains(name + "\n"));
        // Pager index 2 is the Downloads tab, which each download should switch to.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }
}

/*
 * Covers downloading a whole playlist as one zip. The playlist link lists its sound files, and the
 * complete-playlist button plus the limit dialog's OK queue the zip with DownloadManager. On
 * completion the app unpacks the zip into the playlist's folder or reports an error. The tests
 * play DownloadManager's part by writing the destination file and then calling complete.
 * requestZip must run first, since it fills the activity, progress dialog and download id that the
 * other helpers read.
 */
package zalsanex.com.VideoDownloader;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistTest extends AppTestBase {
    /**
     * Set by requestZip, or by a test that opens the link itself.
     */
    private MainActivity activity;
    /**
     * The dialog shown after OK; its texts report progress and the result.
     */
    private Dialog progress;
    /**
     * The DownloadManager id of the queued zip, which complete broadcasts to name the finished
     * download.
     */
    private long id;

    /** Lists playlist PL1's three sound files, taps "complete playlist", then OK, until the zip's download is queued. */
    private ShadowRequest requestZip() throws Exception {
        mediaFile("PL1", "Alpha One.m4a", 1_000);
        mediaFile("PL1", "Beta.m4a", 2_000);
        mediaFile("PL1", "Gamma.m4a", 3_000);
        activity = openLink("https://www.youtube.com/playlist?list=PL1");
        View button = activity.findViewById(R.id.complete_playlist_download);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The limit dialog appears first, and its OK starts the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.oklimitPlaylist).performClick();
        AppHost.idle();
        progress = ShadowDialog.getLatestDialog();
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        // The zip request is made asynchronously, so the test waits until exactly one download is
        // queued.
        AppHost.await(() -> shadowOf(dm).getRequestCount() == 1);
        // The id is read from the first row of an unfiltered query, which works because only one
        // request exists at this point.
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            c.moveToFirst();
            id = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        return shadowOf(shadowOf(dm).getRequest(id));
    }

    /** DownloadManager's part: the file is in place and the download is reported successful. */
    private void complete(ShadowRequest request) {
        // The status is set before the broadcast, so the download already reads as successful when
        // the broadcast arrives.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.idle();
    }

    private File destination(ShadowRequest request) {
        File file = new File(request.getDestination().getPath());
        // Parent directories are made because the test, not the shadow, writes the zip there.
        file.getParentFile().mkdirs();
        return file;
    }

    private String text(int id) {
        // The parameter id shadows the field; here it is a view id in the progress dialog.
        return ((TextView) progress.findViewById(id)).getText().toString();
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "ultimate-hd-video-downloader/PL1");
    }

    @Test
    public void playlistZipIsDownloadedAndUnpackedIntoItsFolder() throws Exception {
        ShadowRequest request = requestZip();
        // The playlist folder exists before the zip has arrived.
        assertTrue(folder().isDirectory());
        assertEquals(server.url() + "/zips/PL1.zip", request.getUri().toString());
        File zip = destination(request);
        // The zip lands in the app's external files directory, not in the playlist folder it is
        // unpacked into.
        assertEquals(new File(activity.getExternalFilesDir(null), "ultimate-yt-downloader/PL1.zip").getCanonicalPath(),
                zip.getCanonicalPath());
        // Fetches the zip from the test server, whose contents are the three registered files.
        HttpURLConnection http = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        try (InputStream in = http.getInputStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        complete(request);

        String[] files = folder().list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"Alpha One.m4a", "Beta.m4a", "Gamma.m4a"}, files);
        // Gamma unpacks to 3000 bytes, the size given to mediaFile, so its entry is extracted
        // whole.
        assertEquals(3_000, new File(folder(), "Gamma.m4a").length());
        assertEquals(activity.getString(R.string.playlistfinished), text(R.id.cancelPlaylist));
        assertEquals(activity.getString(R.string.playlistfinishedd), text(R.id.notifyPlaylist));
    }

    @Test
    public void damagedZipReportsAnError() throws Exception {
        ShadowRequest request = requestZip();
        // Bytes that are not a zip make unpacking fail after a reported success.
        Files.write(destination(request).toPath(), "not a zip".getBytes());

        complete(request);

        assertEquals(activity.getString(R.string.playlisterror), text(R.id.notifyPlaylist));
        assertEquals(activity.getString(R.string.playlistfinished), text(R.id.cancelPlaylist));
        // The progress dialog still ends with playlistfinished, and a toast reports the failure.
        assertEquals("Only Zip file is been downloaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedZipRequestStartsNoDownload() throws Exception {
        // The file is listed while it exists, then deleted before the zip is requested, so the
        // request to the server fails.
        File gone = mediaFile("PL1", "Alpha One.m4a", 1_000);
        activity = openLink("https://www.youtube.com/playlist?list=PL1");
        assertTrue(gone.delete());
        activity.findViewById(R.id.complete_playlist_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.oklimitPlaylist).performClick();

        AppHost.await(() -> ShadowToast.shownToastCount() > 0);
        // The failure appears as a toast of the Volley error, whose text starts with its package
        // name, and no download is queued.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("com.android.volley."));
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    }
}

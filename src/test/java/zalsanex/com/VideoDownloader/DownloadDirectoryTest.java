/*
 * Robolectric tests for second_activity, the screen that lists the files of the app's
 * ultimate-yt-downloader folder with readable sizes and open, share and delete buttons. The first
 * test reaches it through MainActivity's menu and checks the folder extra on the started intent;
 * the others start it directly with that extra. Helpers measure and lay out the list at 1080 ×
 * 1920 so rows have view holders, then find rows by their shown name.
 */
package zalsanex.com.VideoDownloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadDirectoryTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same folder that DownloadVideo's requests save into.
     */
    private final File folder = context.getExternalFilesDir("ultimate-yt-downloader");

    @Test
    public void menuEntryListsFilesAndOpensSharesAndDeletesThem() throws Exception {
        // The sizes cover each unit: 500 bytes shows as 500 B, 5 × 1024 as 5 KB and 3 × 1024 ×
        // 1024 as 3 MB.
        make("note.txt", 500);
        make("song.m4a", 5 * 1024);
        make("clip.mp4", 3 * 1024 * 1024);
        MainActivity main = AppHost.launch(null);
        AppHost.acceptTerms();
        // The logo opens the popup menu, whose download-folder entry is then triggered.
        main.findViewById(R.id.imageLogo).performClick();
        main.popupMenu.getMenu().performIdentifierAction(R.id.menuDownloadDirectoy, 0);
        AppHost.idle();

        // The menu entry starts second_activity instead of listing files in place.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(second_activity.class.getName(), started.getComponent().getClassName());
        assertEquals(folder.toString(), started.getStringExtra("path_to_videos"));

        // Builds the screen from the exact intent the menu produced.
        second_activity screen = Robolectric.buildActivity(second_activity.class, started).setup().get();
        RecyclerView rows = rows(screen);
        List<String> names = names(rows);
        assertEquals(3, names.size());
        // Only membership is checked, not the order of rows.
        assertTrue(names.containsAll(List.of("note.txt", "song.m4a", "clip.mp4")));
        assertEquals("500 B", size(rows, "note.txt"));
        assertEquals("5 KB", size(rows, "song.m4a"));
        assertEquals("3 MB", size(rows, "clip.mp4"));

        // Files are handed out by content URI under the app's authority, with the downloads path
        // and the file name.
        Uri clip = Uri.parse("content://zalsanex.com.VideoDownloader/downloads/clip.mp4");
        row(rows, "clip.mp4").findViewById(R.id.openDownload).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(clip, open.getData());
        assertEquals("video/mp4", open.getType());
        // Read permission lets the viewing app open the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row(rows, "clip.mp4").findViewById(R.id.shareDownload).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(clip, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Sharing clip.mp4"));

        // Deleting removes only that file and its row; the other rows keep their order.
        row(rows, "song.m4a").findViewById(R.id.deleteDownload).performClick();
        assertEquals("Delete song.m4a", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "song.m4a").exists());
        List<String> rest = new ArrayList<>(names);
        rest.remove("song.m4a");
        assertEquals(rest, names(rows(screen)));
        assertTrue(new File(folder, "note.txt").exists() && new File(folder, "clip.mp4").exists());
    }

    @Test
    public void deletingAFileThatIsGoneSaysItCanNotBeDeleted() throws Exception {
        make("clip.mp4", 2000);
        make("gone.mp4", 1000);
        Intent intent = new Intent(context, second_activity.class).putExtra("path_to_videos", folder.toString());
        second_activity screen = Robolectric.buildActivity(second_activity.class, intent).setup().get();
        RecyclerView rows = rows(screen);
        List<String> names = names(rows);
        // The file is removed after the list was built, so its row remains while the file does
        // not.
        assertTrue(new File(folder, "gone.mp4").delete());

        row(rows, "gone.mp4").findViewById(R.id.deleteDownload).performClick();

        // Deleting a file that is gone reports failure and leaves every row in place.
        assertEquals("Can not be deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(names, names(rows(screen)));
    }

    @Test
    public void newIntentKeepsItsFolderForDeleting() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getExternalFilesDir("ultimate-yt-downloader"), "clip.mp4");
        Files.write(clip.toPath(), new byte[2000]);
        Intent intent = new Intent(app, second_activity.class).putExtra("path_to_videos", clip.getParent());
        ActivityController<second_activity> controller = Robolectric.buildActivity(second_activity.class, intent).setup();
        // Delivers the same intent again; the delete below checks that the screen still knows its
        // folder afterwards.
        controller.newIntent(intent);

        row(rows(controller.get()), "clip.mp4").findViewById(R.id.deleteDownload).performClick();
        assertEquals("Delete clip.mp4", ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists());
    }

    private void make(String name, int size) throws Exception {
        Files.write(new File(folder, name).toPath(), new byte[size]);
    }

    private static RecyclerView rows(second_activity screen) {
        AppHost.idle();
        RecyclerView rows = screen.findViewById(R.id.data_list);
        // Forces a layout at phone size so the list creates views for its rows; without a layout
        // there are no holders to find.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Relies on rows() having laid out every position.
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.downloadName)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.downloadName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads the size text of the row with that name.
     */
    private static String size(RecyclerView rows, String name) {
        return ((TextView) row(rows, name).findViewById(R.id.downloadSize)).getText().toString();
    }
}

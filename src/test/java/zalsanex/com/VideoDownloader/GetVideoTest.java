package zalsanex.com.VideoDownloader;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GetVideoTest extends AppTestBase {
    @Test
    public void sharedLinkListsItsFormats() throws Exception {
        mediaFile("abc123", "720p.mp4", 300_000);
        mediaFile("abc123", "1080p.webm", 200_000);
        mediaFile("abc123", "sound.m4a", 100_000);
        MainActivity activity = openLink("https://www.youtube.com/watch?v=abc123");

        assertEquals("abc123", headline(activity));
        RecyclerView rows = activity.findViewById(R.id.receyclerView);
        String screen = AppHost.screen(rows);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(screen, screen.startsWith("720p\n0.29 MB\nFPS: 30\nDirect DL\n"));
        assertTrue(screen, screen.contains("1080p\n0.20 MB\nFPS: 30\nDownload\n"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }
}

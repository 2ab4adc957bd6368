package zalsanex.com.VideoDownloader;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import backend.BackendServer;
import host.AppHost;

/** Runs the backend stand-in over a fresh media folder and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File media;
    protected BackendServer server;

    @Before
    public void startBackend() throws IOException {
        media = tmp.newFolder("media");
        server = BackendServer.start(0, media);
        System.setProperty("server", server.url());
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("server");
    }

    /** A file of the given size in the media folder of a link's key. */
    protected File mediaFile(String key, String name, int size) throws IOException {
        File folder = new File(media, key);
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Shares the link to the app as another app would, accepts the terms and waits for GetVideo's headline. */
    protected MainActivity openLink(String link) throws InterruptedException {
        MainActivity activity = AppHost.launch(link);
        AppHost.acceptTerms();
        AppHost.await(() -> headline(activity).length() > 0);
        return activity;
    }

    protected static String headline(MainActivity activity) {
        TextView headline = activity.findViewById(R.id.headline);
        return headline == null ? "" : headline.getText().toString();
    }

    protected static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}

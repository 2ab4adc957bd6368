// Stand-in for the Android host (a phone): launches MainActivity in Robolectric as the launcher or a
// sharing app would, lets the user's taps be played, and prints what the screen shows.
// Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=URL -Dmedia=FOLDER]
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import zalsanex.com.VideoDownloader.MainActivity;
import zalsanex.com.VideoDownloader.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Starts MainActivity as the launcher does, or, with a link, as another app sharing that link. */
    public static MainActivity launch(String link) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, MainActivity.class);
        if (link == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        return controller.setup().get();
    }

    /** Ticks the terms-of-use box and taps Accept in the dialog on screen. */
    public static void acceptTerms() {
        View terms = ShadowDialog.getLatestDialog().findViewById(R.id.checkOk);
        terms.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        idle();
    }

    /** Runs the main thread's due work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds, as answers from the network arrive. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** The texts shown in a view tree, one a line. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void run() throws Exception {
        String link = System.getProperty("link");
        BackendServer server = null;
        if (link != null) {
            server = BackendServer.start(0, new File(System.getProperty("media", "media")));
            System.setProperty("server", server.url());
        }
        Activity activity = launch(link);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== screen ==\n" + screen(activity.getWindow().getDecorView()));
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==\n" + screen(dialog.getWindow().getDecorView()));
        }
        if (link != null) {
            acceptTerms();
            await(() -> activity.findViewById(R.id.headline) != null
                    && ((TextView) activity.findViewById(R.id.headline)).getText().length() > 0);
            System.out.println("== GetVideo ==\n" + screen((View) activity.findViewById(R.id.headline).getParent()));
            server.stop();
        }
    }
}

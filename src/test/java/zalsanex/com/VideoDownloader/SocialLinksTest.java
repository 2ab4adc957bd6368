/*
 * Follows shared Twitter, Facebook and Instagram links to the GetVideo list. Twitter offers its
 * streams in a choice dialog that steps through them, each with a new player. Facebook and
 * Instagram first show a login WebView. A second share of the same link then loads the page in a
 * WebView whose HTML play hands back. The formats listed belong to the chosen video file, which
 * each test registers under that file's name.
 */
package zalsanex.com.VideoDownloader;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialLinksTest extends AppTestBase {
    /**
     * The tweet's status id, used as the media key for its streams and expected back as the count
     * text and the headline.
     */
    private static final String STATUS = "1234567890123";

    @Test
    public void twitterStepsToTheSecondStreamAndListsItsConvertedVideo() throws Exception {
        // Two streams, each a playlist plus an mp4. Only clip2.mp4 has a format, so listing it
        // yields one row.
        mediaFile(STATUS, "clip1.m3u8", 100);
        mediaFile(STATUS, "clip1.mp4", 1000);
        mediaFile(STATUS, "clip2.m3u8", 100);
        mediaFile(STATUS, "clip2.mp4", 1000);
        mediaFile("clip2.mp4", "720p.mp4", 300_000);
        MainActivity activity = AppHost.launch("https://twitter.com/user/status/" + STATUS);
        AppHost.acceptTerms();
        Dialog choice = ShadowDialog.getLatestDialog();
        TextView count = choice.findViewById(R.id.countTwitter);
        // The choice dialog fills asynchronously; non-empty count text marks that the streams were
        // read.
        AppHost.await(() -> count.getText().length() > 0);

        assertEquals(STATUS, count.getText().toString());
        SimpleExoPlayer first = activity.simpleExoTwitter;
        assertNotNull(first);
        assertEquals(View.VISIBLE, choice.findViewById(R.id.nextVideo).getVisibility());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.butSetTwitter).getVisibility());

        // Next advances playlistIndex to 1 and replaces the player with a new instance.
        choice.findViewById(R.id.nextVideo).performClick();
        assertEquals(1, (int) activity.playlistIndex);
        assertNotNull(activity.simpleExoTwitter);
        assertNotSame(first, activity.simpleExoTwitter);

        // butSetTwitter lists the formats of the current stream, clip2.mp4.
        choice.findViewById(R.id.butSetTwitter).performClick();
        AppHost.await(() -> headline(activity).length() > 0);

        assertEquals(STATUS, headline(activity));
        RecyclerView rows = activity.findViewById(R.id.receyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(AppHost.screen(rows), AppHost.screen(rows).startsWith("720p\n0.29 MB\n"));
    }

    @Test
    public void facebookLogsInOnceThenListsThePagesVideo() throws Exception {
        String link = "https://www.facebook.com/user/videos/987654321/";
        mediaFile("clip.mp4", "720p.mp4", 300_000);
        mediaFile("https-video", "clip.mp4", 1000);
        String video = server.url() + "/media/https-video/clip.mp4";
        MainActivity activity = AppHost.launch(link);
        AppHost.acceptTerms();

        // The first share only opens the Facebook login page, in a visible WebView.
        WebView login = webView();
        assertEquals("https://www.facebook.com/login.php", shadowOf(login).getLastLoadedUrl());
        assertEquals(View.VISIBLE, login.getVisibility());

        // Sharing again loads the link itself in a hidden WebView.
        WebView page = shareAgain(activity, link);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, page.getVisibility());
        // The title comes from og:title and the video from og:video:url, which points at clip.mp4
        // on the test server, where the 720p format was registered.
        play(page, "<html><head><meta property=\"og:title\" content=\"Beach Day\">"
                + "<meta property=\"og:video:url\" content=\"" + video + "\"></head><body></body></html>");
        AppHost.await(() -> headline(activity).length() > 0);

        assertEquals("Beach Day", headline(activity));
        RecyclerView rows = activity.findViewById(R.id.receyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(AppHost.screen(rows), AppHost.screen(rows).startsWith("720p\n0.29 MB\n"));
    }

    @Test
    public void instagramLogsInOnceThenListsThePagesVideo() throws Exception {
        String link = "https://www.instagram.com/p/AbCdEf123/";
        mediaFile("reel", "clip3.mp4", 1000);
        mediaFile("clip3.mp4", "720p.mp4", 300_000);
        String video = server.url() + "/media/reel/clip3.mp4";
        MainActivity activity = AppHost.launch(link);
        AppHost.acceptTerms();
        // The Instagram login WebView opens on the site's start page, not a login path.
        assertEquals("https://www.instagram.com", shadowOf(webView()).getLastLoadedUrl());

        WebView page = shareAgain(activity, link);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        // The title text is trimmed to "Sunset reel", and the video URL is taken from the graphql
        // JSON inside a script.
        play(page, "<head><title> Sunset reel </title></head><body><script>"
                + "{\"graphql\":{\"video_url\":\"" + video + "\"}}</script></body>");
        AppHost.await(() -> headline(activity).length() > 0);

        assertEquals("Sunset reel", headline(activity));
        RecyclerView rows = activity.findViewById(R.id.receyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void instagramPageWithoutVideoOffersToLogInAgain() throws Exception {
        String link = "https://www.instagram.com/p/NoVideo42/";
        MainActivity activity = AppHost.launch(link);
        AppHost.acceptTerms();
        // A page without a video URL, such as a login form, leads to the Instagram error dialog.
        play(shareAgain(activity, link), "<head><title>Log in</title></head><body><form></form></body>");

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        View ok = error.findViewById(R.id.okInstagramError);
        assertNotNull("instagram_error dialog expected", ok);
        // OK on the error dialog closes it and reopens the Instagram login WebView.
        ok.performClick();
        AppHost.idle();

        WebView login = webView();
        assertEquals("https://www.instagram.com", shadowOf(login).getLastLoadedUrl());
        assertEquals(View.VISIBLE, login.getVisibility());
        assertFalse(error.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The WebView of the login / page dialog on screen. */
    private static WebView webView() {
        // testinstagram is the WebView id in both the login dialog and the page dialog.
        WebView view = ShadowDialog.getLatestDialog().findViewById(R.id.testinstagram);
        assertNotNull("login / page dialog expected", view);
        return view;
    }

    /** Shares the link once more to the running app, as a second share does. */
    private static WebView shareAgain(MainActivity activity, String link) {
        // Sends ACTION_SEND to the running activity.
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link));
        AppHost.idle();
        return webView();
    }

    /** Plays the WebView's part: the page loads and its script hands back the page's HTML, JSON-quoted. */
    private static void play(WebView page, String html) {
        // in Robolectric 4.18.1 performSuccessfulPageLoadClientCallbacks only affects later loads
        String url = shadowOf(page).getLastLoadedUrl();
        // Calls the client's callbacks directly with the last loaded URL, so the app runs its
        // page-finished step.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(
                JSONObject.quote(html).replace("<", "\\u003C").replace(">", "\\u003E"));
        AppHost.idle();
    }
}

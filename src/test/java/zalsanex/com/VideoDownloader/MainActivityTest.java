/*
 * Drives MainActivity through its terms dialog, logo menu, typed-link dialog and back key. Menu
 * dialogs are reached through choose, which clicks the logo, fires one menu item and returns only
 * a dialog that item newly showed. page reads which URL a dialog's WebView last loaded. Most tests
 * start from accepted, so the terms are out of the way; the two terms tests launch bare to see
 * first start and refusal.
 */
package zalsanex.com.VideoDownloader;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Compares the latest dialog before and after the menu action by identity. If the action
     * opened nothing, the latest dialog is unchanged and null comes back, which lets tests assert
     * that an item is blocked. For example, after refusing the terms, Link leaves the closed terms
     * dialog latest, so the result is null.
     */
    private static Dialog choose(MainActivity activity, int item) {
        activity.findViewById(R.id.imageLogo).performClick();
        AppHost.idle();
        Dialog before = ShadowDialog.getLatestDialog();
        activity.popupMenu.getMenu().performIdentifierAction(item, 0);
        AppHost.idle();
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after != null && after.isShowing() ? after : null;
    }

    private static String page(Dialog dialog) {
        // The URL comes from the shadow's record of the last load, not from page content.
        return shadowOf((WebView) dialog.findViewById(R.id.wbView)).getLastLoadedUrl();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles through AppHost after each click, so the click's effects are in place before the
        // next assertion.
        AppHost.idle();
    }

    private static MainActivity accepted() {
        // AppHost.acceptTerms follows the launch; tests that need the app unlocked start here.
        MainActivity activity = AppHost.launch(null);
        AppHost.acceptTerms();
        return activity;
    }

    @Test
    public void firstStartAsksForTermsAndRemembersAcceptance() {
        MainActivity activity = AppHost.launch(null);
        AppHost.idle();
        // Launching creates the app's folder on external storage even before the terms are
        // answered.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ultimate-hd-video-downloader").isDirectory());

        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        CheckBox box = terms.findViewById(R.id.checkOk);
        Button accept = terms.findViewById(R.id.btnok);
        Button refuse = terms.findViewById(R.id.btnCancel);
        // Accept stays disabled until the checkbox is ticked, and Refuse is shown beside it.
        assertFalse(accept.isEnabled());
        assertEquals("Accept", accept.getText().toString());
        assertEquals("I agree the conditions", box.getText().toString());
        assertEquals(View.VISIBLE, refuse.getVisibility());
        assertEquals("https://appsite.example/termsofuse_en.html", page(terms));

        // The flag buttons switch the labels and the terms page between English and German, and
        // back again.
        click(terms, R.id.german);
        assertEquals("Akzeptiert", accept.getText().toString());
        assertEquals("Nicht akzeptiert", refuse.getText().toString());
        assertEquals("Ich akzeptiere die Nutzungsbedingungen", box.getText().toString());
        assertEquals("https://appsite.example/termsofuse_de.html", page(terms));
        click(terms, R.id.english);
        assertEquals("Accept", accept.getText().toString());
        assertEquals("https://appsite.example/termsofuse_en.html", page(terms));

        // Ticking the box enables Accept and hides Refuse.
        click(terms, R.id.checkOk);
        assertTrue(accept.isEnabled());
        assertEquals(View.VISIBLE, accept.getVisibility());
        assertEquals(View.GONE, refuse.getVisibility());
        click(terms, R.id.btnok);

        assertFalse(terms.isShowing());
        WebView landing = activity.findViewById(R.id.landing);
        assertEquals(View.VISIBLE, landing.getVisibility());
        // Accepting shows the landing page, loaded from the test server, and hides the information
        // text.
        assertEquals(server.url() + "/landing/landing_ad.html", shadowOf(landing).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.information).getVisibility());

        MainActivity next = AppHost.launch(null);
        AppHost.idle();
        // A second launch shows no new dialog, because the latest one is still the first terms
        // dialog. This shows the acceptance was stored.
        assertSame(terms, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, next.findViewById(R.id.landing).getVisibility());
    }

    @Test
    public void refusingTheTermsLocksTheApp() {
        MainActivity activity = AppHost.launch(null);
        // Refusal is the Cancel button of the first-start dialog.
        click(ShadowDialog.getLatestDialog(), R.id.btnCancel);

        TextView info = activity.findViewById(R.id.information);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("You have not accepted the terms of use. Tap the logo and choose Policy to accept them.",
                info.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());

        // While locked, Link and Imprint open no dialog, and Tutorial starts no activity.
        assertNull(choose(activity, R.id.menuLink));
        assertNull(choose(activity, R.id.impressum));
        choose(activity, R.id.menuTutorial);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Accepting later unlocks the app without a restart. Every dialog shown so far, the first
        // terms dialog included, must be closed.
        AppHost.acceptTerms();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.landing).getVisibility());
        for (Dialog terms : ShadowDialog.getShownDialogs()) {
            assertFalse(terms.isShowing());
        }
    }

    @Test
    public void typedLinkBringsTheThreeTabs() throws Exception {
        mediaFile("abc123", "720p.mp4", 300_000);
        MainActivity activity = accepted();
        View landing = activity.findViewById(R.id.landing);

        // Opening the link dialog hides the landing page, and cancelling it brings the landing
        // page back.
        Dialog link = choose(activity, R.id.menuLink);
        assertEquals(View.GONE, landing.getVisibility());
        click(link, R.id.analogCancel_btn);
        assertFalse(link.isShowing());
        assertEquals(View.VISIBLE, landing.getVisibility());

        link = choose(activity, R.id.menuLink);
        ((EditText) link.findViewById(R.id.analogadress)).setText("https://www.youtube.com/watch?v=abc123");
        click(link, R.id.analog_btn);
        // The lookup runs asynchronously; a non-empty headline marks that its result arrived.
        AppHost.await(() -> headline(activity).length() > 0);

        assertFalse(link.isShowing());
        assertEquals("abc123", headline(activity));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Each of the three tabs is checked for its title and for the drawable resource its icon
        // was created from.
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Home", "GetVideo", "Downloads"};
        int[] icons = {R.drawable.ic_home_24, R.drawable.get_app, R.drawable.ic_openfolder};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void emptyTypedLinkWarnsOnGetVideo() throws Exception {
        MainActivity activity = accepted();
        Dialog link = choose(activity, R.id.menuLink);
        // Pressing the button with an empty address still switches to GetVideo, but shows the
        // no-video warning in red.
        click(link, R.id.analog_btn);
        String warning = activity.getString(R.string.videowarning);
        AppHost.await(() -> headline(activity).equals(warning));

        assertEquals("No video was found for this link.", warning);
        TextView headline = activity.findViewById(R.id.headline);
        assertEquals(ContextCompat.getColor(activity, R.color.red), headline.getCurrentTextColor());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void imprintAndPrivacyKeepTheirOwnLanguage() {
        MainActivity activity = accepted();

        // Each information dialog keeps its own language. Imprint, once switched to German,
        // reopens in German, while Privacy still opens in English until it is switched itself.
        Dialog imprint = choose(activity, R.id.impressum);
        assertEquals("https://appsite.example/impressum.html", page(imprint));
        click(imprint, R.id.german);
        assertEquals("https://appsite.example/impressum-de.html", page(imprint));
        // Imprint closes with btnCancel and Privacy with btnok; both keep the choice made before
        // closing.
        click(imprint, R.id.btnCancel);
        assertFalse(imprint.isShowing());
        assertEquals("https://appsite.example/impressum-de.html", page(choose(activity, R.id.impressum)));
        click(ShadowDialog.getLatestDialog(), R.id.btnCancel);

        Dialog privacy = choose(activity, R.id.privacyPolicy);
        assertEquals("https://appsite.example/pripol_en.html", page(privacy));
        click(privacy, R.id.german);
        assertEquals("https://appsite.example/pripol_de.html", page(privacy));
        click(privacy, R.id.btnok);
        assertFalse(privacy.isShowing());
        assertEquals("https://appsite.example/pripol_de.html", page(choose(activity, R.id.privacyPolicy)));
    }

    @Test
    public void backGoesToTheHomeScreen() {
        MainActivity activity = accepted();
        // Back starts the home screen, with ACTION_MAIN and CATEGORY_HOME.
        activity.onBackPressed();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}

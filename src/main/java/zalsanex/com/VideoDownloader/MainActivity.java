/*
 * Takes a video link, shared in through an intent's EXTRA_TEXT or typed into a dialog, sorts it by
 * site with regular expressions and routes it. Facebook and Instagram links are loaded in a
 * dialog's WebView, and the page source is scraped for a video URL and title. Twitter links go to
 * a server script whose stream list is previewed in ExoPlayer. All other links go straight to
 * makeAdapter, which builds or refreshes the three-tab ViewPager. A terms-of-use flag in
 * SharedPreferences gates the flow through checker, unchecker and policyAccepted, and callbacks
 * share state through fields such as sharedText, the site flags and the single dialog field.
 */
package zalsanex.com.VideoDownloader;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetVideo.SendMessage so the GetVideo fragment can pass download details to sendData,
 * which relays them to the DownloadVideo fragment.
 */
public class MainActivity extends AppCompatActivity implements GetVideo.SendMessage {
    public TextView information;
    String converterM3U8Url;

    /**
     * Title of the first Twitter entry, set in getTwitter's response handler. The finish listener
     * shows it and the choose button passes it on, so after a failed request it still holds the
     * previous reply's title.
     */
    String titleTwitter;
    /**
     * Position in twitterVideos of the stream shown in the Twitter preview. The next and back
     * buttons move it and clamp it to the array bounds, and choosing a video resets it to 0.
     */
    Integer playlistIndex = 0;
    ImageView nextVideo;
    ImageView backVideo;
    PlayerView showVideoTwitter;
    SimpleExoPlayer simpleExoTwitter;

    private static final int PERMISSION_REQUEST_CODE = 7;
    /**
     * Set by the playlist regex on every routed link and reset to false in onCreate. makeAdapter
     * treats a playlist like a YouTube video when it informs the adapter; being public static, it
     * can be read through the class without an instance.
     */
    public static Boolean playlist_yt;
    public static Boolean disablePopUp;
    public static Boolean enablePopUp;
    JSONObject jsonResponse;
    JSONArray getVideoArray;
    JSONObject firstVideoInfo;

    /**
     * Created during field initialisation with this activity as its context; onCreate loads a
     * rewarded-video ad on it and then calls the static showAd.
     */
    private StartAppAd startAppAd = new StartAppAd(this);


    /**
     * Registered in onCreate for DownloadManager's completion broadcast and unregistered in
     * onDestroy, so it only toasts while this activity exists. It does not inspect which download
     * finished.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(MainActivity.this, "Download complete", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Cached terms-of-use acceptance: loadPolicy fills it from SHARED_PREFS and updateView returns
     * it. updateView unboxes it, so loadPolicy has to run before the first updateView call.
     */
    private Boolean text;
    /**
     * Cached flag for the arrow hint, kept the same way: pfeiloPolicy fills it and pfeiloUpdate
     * returns it.
     */
    private Boolean pfeilotext;

    Boolean regibool;
    private AlertDialog.Builder dialogBuilder;
    /**
     * The one dialog field that the license, privacy, impressum, manual-link, Facebook and
     * Instagram dialogs all assign. Listeners read it at click time, so they act on whichever of
     * these dialogs was created last.
     */
    private AlertDialog dialog;

    private TabLayout tabLayout;

    Boolean pfeilShown;
    PopupMenu popupMenu;
    ImageView mLogo;
    TextView logoInfo;



    /**
     * The three tab fragments are created once in onCreate and added to the adapter on the first
     * makeAdapter call; later calls reuse the same instances.
     */
    private GetVideo getVideo;
    private DownloadVideo downloadVideo;
    private Fragment_landing_page fragment_landing_page;
    Bundle initialState;
    /**
     * True only after checker has run with the terms accepted. onNewIntent, onActivityResult,
     * several menu entries and the document dialogs check it before doing anything.
     */
    Boolean allow_get_video;
    Boolean language;
    Boolean lang_fromtermsofuse;

    Boolean proof_language;

    Boolean language_polpriv;
    Boolean lang_frompolicyprivacy;

    Boolean language_impress;
    Boolean lang_fromimpress;

    ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;



    /**
     * In-memory copy of the accepted-terms flag; makeAdapter ignores every call while it is false.
     * onCreate sets it to false and loadActivity refreshes it from preferences.
     */
    Boolean policyAccepted = false;
    /**
     * True while the impressum or manual-link dialog is open, and their dismiss listeners set it
     * back to false. While it is true, onStop, onResume and onBackPressed close whatever the
     * dialog field holds.
     */
    Boolean proof_dialog = false;


    /**
     * WebView inside the current Facebook or Instagram dialog. Each getFacebook or getInstagram
     * call replaces it, and instagramError clears the one left from the failed attempt.
     */
    WebView loginWebView;
    /**
     * Title handed to makeAdapter, stored statically so other classes can read it through
     * MainActivity.
     */
    public static String public_facebook_title;
    public static String public_instagram_title;
    /**
     * Site flags, each set from its own regex for the current link. Facebook, Instagram and
     * Twitter decide the routing; YouTube, TikTok, Tumblr and Vimeo are passed on to the adapter.
     */
    Boolean vimeo;
    Boolean facebook;
    Boolean instagram;
    Boolean youtube;
    Boolean tiktok;
    Boolean tumblr;
    Boolean twitter;

    /**
     * Results of the find calls in the Facebook and Instagram scrapers; facevid_find and
     * instvid_find decide whether makeAdapter is called.
     */
    Boolean facevid_find;
    Boolean facetitle_find;
    Boolean instvid_find;

    Matcher matcher_vimeo;
    Matcher matcher_facebook;
    Matcher matcher_instagram;
    Matcher matcher_youtube;
    Matcher matcher_tiktok;
    Matcher matcher_tumblr;
    Matcher matcher_twitter;

    Matcher matcher_youtube_playlist;

    Matcher matcher_vidFacebook;
    Matcher matcher_vidInstagram;
    Matcher matcher_fbTitle;




    Pattern pattern_vimeo;
    Pattern pattern_facebook;
    Pattern pattern_instagram;
    Pattern pattern_youtube;
    Pattern pattern_tiktok;
    Pattern pattern_tumblr;
    Pattern pattern_twitter;

    Pattern pattern_youtube_playlist;


    Pattern pattern_vidFacebook;
    Pattern pattern_vidInstagram;
    Pattern pattern_fbTitle;



    String regex_vimeo;
    String regex_facebook;
    String regex_instagram;
    String regex_youtube;
    String regex_tiktok;
    String regex_tumblr;
    String regex_twitter;

    String regex_youtube_playlist;


    String regex_vidFacebook;
    String regex_vidInstagram;
    String regex_fbTitle;


    ProgressBar progressFacebook;
    ProgressBar progressM3U8;

    ProgressBar progressTwitter;



    Button okInstagramError;
    Button cancelInstagramError;


    Button cancelM3U8;



    EditText countTwitter;
    Button butSetTwitter;



    /**
     * Progress dialog shown while the server converts a Twitter stream. sendM3U8 creates it, and
     * both the finish listener and the cancel button close it.
     */
    AlertDialog myM3U8;


    /**
     * Twitter preview dialog, created at the end of getTwitter and cancelled by the choose button
     * or on errors.
     */
    AlertDialog dialogTwitter;


    public GetVideo.SendMessage SM;
    String complete_videos;
    String convertToMp4;

    /**
     * When true, onNewIntent and onActivityResult take the link from sharedText instead of from
     * the intent. checker, unchecker and loadActivity reset it to false.
     */
    Boolean clickProofer;

    // for catching the intent


    public String my_uri;

    DownloadVideo downloadFragment;
    /**
     * Index of the DownloadVideo fragment in the fragment manager's list, found by sendData. It
     * keeps its last value when a search finds nothing and is null before the first hit.
     */
    Integer download_vid;

    /**
     * Facebook login flag cached by loadFacebookLogin and returned by facebookUpdate.
     */
    private boolean facebook_accept;




    /**
     * Facebook and Instagram login flags use the same file and key, so they are one stored value.
     * The terms-of-use language also lives in this file, under its own key.
     */
    public static final String FACEBOOK_PREFS = "sharedPrefss";
    public static final String FACEBOOK_PROOF = "login_accecpt";


    /**
     * Holds the terms acceptance under TEXT; createMenuLicenseAggreement also reads a "lang" key
     * from this file.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String TEXT = "text";
    public static final String PFEILOTEXT = "pfeilotext";
    public static final String FACEBOOK_LOG = "login";
    public static final String INSTAGRAM_LOG = "login";

    /**
     * Separate file for the arrow-hint flag, which is written the first time the logo is tapped.
     */
    public static final String SHARED_PFEILO = "sharedPfeilo";

    public static final String LANGUAGE_From_TermsOfUse = "lang_fromtermsofuse";
    public static final String SHARED_Lanuage_From_TermsOfUse = "sharedPrefss";

    /**
     * The privacy-policy and impressum languages each get their own file, so the three documents
     * remember their languages independently.
     */
    public static final String LANGUAGE_From_PolicyPrivacy = "lang_frompolicyprivacy";
    public static final String SHARED_Lanuage_From_PolicyPrivacy = "sharedPrefsss";

    public static final String LANGUAGE_From_Impress = "lang_fromimpress";
    public static final String SHARED_Lanuage_From_Impress = "sharedPrefssss";


    /**
     * Same file name and key as FACEBOOK_PREFS; the Instagram save and load methods use the
     * FACEBOOK_ constants in any case.
     */
    public static final String INSTAGRAM_PREFS = "sharedPrefss";
    public static final String INSTAGRAM_PROOF = "login_accecpt";


    private View decorView;


    /**
     * Writes the login flag with apply, which updates the in-memory preferences at once. The
     * loadFacebookLogin call that follows therefore reads the new value before the disk write
     * finishes.
     */
    public void saveFacebookLogin(Boolean login) {
        SharedPreferences sharedPreferences = getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (login == true) {
            editor.putBoolean(FACEBOOK_PROOF, true);
        } else {
            editor.putBoolean(FACEBOOK_PROOF, false);
        }
        editor.apply();
    }

    /**
     * Reads the flag into facebook_accept, defaulting to false when nothing was saved;
     * facebookUpdate returns that cached value.
     */
    public void loadFacebookLogin() {
        SharedPreferences sharedPreferences = getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
        facebook_accept = sharedPreferences.getBoolean(FACEBOOK_PROOF, false);
    }

    public boolean facebookUpdate() {
        return facebook_accept;
    }

    /**
     * Writes the same file and key as saveFacebookLogin, so marking Instagram as logged in also
     * marks Facebook, and the reverse.
     */
    public void saveInstagramLogin(Boolean login) {
        SharedPreferences sharedPreferences = getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (login == true) {
            editor.putBoolean(FACEBOOK_PROOF, true);
        } else {
            editor.putBoolean(FACEBOOK_PROOF, false);
        }
        editor.apply();
    }

    /**
     * Loads the shared login flag into instagram_accept, which instagramUpdate returns.
     */
    public void loadInstagramLogin() {
        SharedPreferences sharedPreferences = getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
        instagram_accept = sharedPreferences.getBoolean(FACEBOOK_PROOF, false);
    }

    private boolean instagram_accept;

    public boolean instagramUpdate() {
        return instagram_accept;
    }


    /**
     * Handles a new intent delivered to the running activity, but only once the terms are
     * accepted. The link is taken from sharedText after a manual entry and from EXTRA_TEXT
     * otherwise, then classified and routed the same way as in onActivityResult and
     * loadAnalogText.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        if (allow_get_video == true) {
            if (clickProofer == true) {
                my_uri = sharedText;
            } else {
                my_uri = intent.getStringExtra(Intent.EXTRA_TEXT);
            }

            // A null link changes nothing, so the previous link and flags stay in place.
            if (my_uri != null) {

                sharedText = my_uri;
                // Always true here because my_uri was checked, so all seven site flags are
                // assigned before the routing below reads them.
                if (sharedText != null) {
                    regex_youtube = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
                    pattern_youtube = Pattern.compile(regex_youtube);
                    matcher_youtube = pattern_youtube.matcher(sharedText);

                    regex_tiktok = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(?:vm\\.)?(?:tiktok\\.com\\/)([^\\?&\\\"'>]+)";
                    pattern_tiktok = Pattern.compile(regex_tiktok);
                    matcher_tiktok = pattern_tiktok.matcher(sharedText);

                    regex_tumblr = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:tumblr\\.com\\/)([^\\?&\\\"'>]+)";
                    pattern_tumblr = Pattern.compile(regex_tumblr);
                    matcher_tumblr = pattern_tumblr.matcher(sharedText);


                    regex_vimeo = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:vimeo\\.com\\/)([^\\?&\\\"'>]+)";
                    pattern_vimeo = Pattern.compile(regex_vimeo);
                    matcher_vimeo = pattern_vimeo.matcher(sharedText);

                    regex_facebook = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(?:m\\.)?(?:facebook\\.com\\/|fb\\.watch\\/)([^\\?&\\\"'>]+)";
                    pattern_facebook = Pattern.compile(regex_facebook);
                    matcher_facebook = pattern_facebook.matcher(sharedText);


                    regex_instagram = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:instagram\\.com\\/)([^\\?&\\\"'>]+)";
                    pattern_instagram = Pattern.compile(regex_instagram);
                    matcher_instagram = pattern_instagram.matcher(sharedText);

                    regex_twitter = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:twitter\\.com\\/)([^\\?&\\\"'>]+)";
                    pattern_twitter = Pattern.compile(regex_twitter);
                    matcher_twitter = pattern_twitter.matcher(sharedText);


                    regex_youtube_playlist = "http(.*?)you(.*?)playlist(.*?)list(.*?)";
                    pattern_youtube_playlist = Pattern.compile(regex_youtube_playlist);
                    matcher_youtube_playlist = pattern_youtube_playlist.matcher(sharedText);
                    playlist_yt = matcher_youtube_playlist.find();



                    // Each matcher is independent, so several flags can be true for one text; the
                    // if-chain below decides which path wins.
                    vimeo = matcher_vimeo.find();
                    facebook = matcher_facebook.find();
                    instagram = matcher_instagram.find();
                    youtube = matcher_youtube.find();
                    tiktok = matcher_tiktok.find();
                    tumblr = matcher_tumblr.find();
                    twitter = matcher_twitter.find();
                }

                // Priority is Facebook, then Instagram, then Twitter. Any other text, including
                // YouTube, TikTok, Tumblr, Vimeo and unrecognised links, goes to makeAdapter with
                // an empty title.
                if (facebook == true) {
                    getFacebook(sharedText);
                } else if (instagram == true) {
                    getInstagram(sharedText);

                } else if (twitter == true) {
                    // The server base comes from the JVM system property "server", with the
                    // fallback address used when it is unset; every server URL in this class is
                    // built the same way.
                    getTwitter(sharedText, System.getProperty("server", "http://203.0.113.10") + "/get_others/get_twitter.php");

                } else {
                    makeAdapter(sharedText, "");
                }


            }
        }
    }


    /**
     * Puts a link into the tab UI, returning at once unless policyAccepted is true. Otherwise it
     * stores the title, hides the landing page, creates the adapter on first use and gives it the
     * link and site flags. It then either adds the three fragments and attaches the adapter, or
     * refreshes the existing pages.
     */
    public void makeAdapter(String uri, String title) {

        if (policyAccepted == true) {
            this.public_facebook_title = title;
            landing.setVisibility(View.GONE);

            // getChildCount counts the pager's page views. It is 0 until an adapter has been
            // attached and its pages built, which tells the first call apart from later ones.
            Integer tabCount = viewPager.getChildCount();
            if (viewPagerAdapter == null) {
                // The adapter is created once and kept; on later calls notifyDataSetChanged runs
                // here, before the new link is handed over below.
                viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), ViewPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
            } else {
                viewPagerAdapter.notifyDataSetChanged();
            }
            if (youtube == true) {
                viewPagerAdapter.sharedVariables(uri, youtube, tiktok, tumblr, vimeo, true);
            } else if (playlist_yt == true) {
                viewPagerAdapter.sharedVariables(uri, youtube, tiktok, tumblr, vimeo, true);
            } else {
                viewPagerAdapter.sharedVariables(uri, youtube, tiktok, tumblr, vimeo, false);
            }

            // the tabs are only created once, later calls just refresh them
            if (tabCount == 0) {
                // Records that this call built the tabs; sendData reads the flag.
                tabsCreated = true;

                viewPagerAdapter.addFragment(fragment_landing_page, "Home");
                viewPagerAdapter.addFragment(getVideo, "GetVideo");
                viewPagerAdapter.addFragment(downloadVideo, "Downloads");


                // The adapter must be attached before the icons are set. setupWithViewPager in
                // onCreate builds the tabs from the adapter's pages, and getTabAt returns null
                // until they exist.
                viewPager.setAdapter(viewPagerAdapter);
                // With three pages, an offscreen limit of 3 keeps every fragment alive, so none is
                // destroyed when the user swipes between tabs.
                viewPager.setOffscreenPageLimit(3);

                tabLayout.getTabAt(0).setIcon(R.drawable.ic_home_24);
                tabLayout.getTabAt(1).setIcon(R.drawable.get_app);
                tabLayout.getTabAt(2).setIcon(R.drawable.ic_openfolder);

            } else {

                // Later calls keep the existing pages, mark tabsCreated false and only ask the
                // adapter to refresh.
                tabsCreated = false;

                viewPager.getAdapter().getItemPosition(downloadVideo);

                viewPager.setOffscreenPageLimit(3);
                // The refresh makes the pager re-query the adapter and makes TabLayout rebuild its
                // tabs from it, which drops the icons, so they are set again below.
                viewPager.getAdapter().notifyDataSetChanged();


                tabLayout.getTabAt(0).setIcon(R.drawable.ic_home_24);
                tabLayout.getTabAt(1).setIcon(R.drawable.get_app);
                tabLayout.getTabAt(2).setIcon(R.drawable.ic_openfolder);

            }
        }
    }

    /**
     * True after the call that built the tabs and false after a refresh; null until makeAdapter
     * has run once with the policy accepted.
     */
    Boolean tabsCreated;
    String which_url;


    /**
     * The link being processed. It is set from the intent or the manual-entry field and read by
     * every routing step and by makeAdapter's callers.
     */
    String sharedText;

    /**
     * Called directly by checker: requestCode and resultCode must both equal RESULT_OK, which
     * checker passes when the launching intent carries EXTRA_TEXT. The body repeats the
     * classification and routing of onNewIntent but hides the landing page first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_OK && resultCode == RESULT_OK) {
            if (allow_get_video == true) {


                // checker resets clickProofer just before calling this, so on that path the link
                // comes from the intent passed in.
                if (clickProofer == true) {
                    my_uri = sharedText;
                } else {
                    my_uri = data.getStringExtra(Intent.EXTRA_TEXT);
                }

                if (my_uri != null) {
                    landing.setVisibility(View.GONE);

                    sharedText = my_uri;


                    if (sharedText != null) {
                        regex_youtube = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
                        pattern_youtube = Pattern.compile(regex_youtube);
                        matcher_youtube = pattern_youtube.matcher(sharedText);

                        regex_tiktok = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(?:vm\\.)?(?:tiktok\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_tiktok = Pattern.compile(regex_tiktok);
                        matcher_tiktok = pattern_tiktok.matcher(sharedText);

                        regex_tumblr = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:tumblr\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_tumblr = Pattern.compile(regex_tumblr);
                        matcher_tumblr = pattern_tumblr.matcher(sharedText);


                        regex_vimeo = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:vimeo\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_vimeo = Pattern.compile(regex_vimeo);
                        matcher_vimeo = pattern_vimeo.matcher(sharedText);

                        regex_facebook = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(?:m\\.)?(?:facebook\\.com\\/|fb\\.watch\\/)([^\\?&\\\"'>]+)";
                        pattern_facebook = Pattern.compile(regex_facebook);
                        matcher_facebook = pattern_facebook.matcher(sharedText);


                        regex_instagram = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:instagram\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_instagram = Pattern.compile(regex_instagram);
                        matcher_instagram = pattern_instagram.matcher(sharedText);

                        regex_twitter = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:twitter\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_twitter = Pattern.compile(regex_twitter);
                        matcher_twitter = pattern_twitter.matcher(sharedText);


                        regex_youtube_playlist = "http(.*?)you(.*?)playlist(.*?)list(.*?)";
                        pattern_youtube_playlist = Pattern.compile(regex_youtube_playlist);
                        matcher_youtube_playlist = pattern_youtube_playlist.matcher(sharedText);
                        playlist_yt = matcher_youtube_playlist.find();


                        vimeo = matcher_vimeo.find();
                        facebook = matcher_facebook.find();
                        instagram = matcher_instagram.find();
                        youtube = matcher_youtube.find();
                        tiktok = matcher_tiktok.find();
                        tumblr = matcher_tumblr.find();
                        twitter = matcher_twitter.find();
                    }


                    if (facebook == true) {
                        getFacebook(sharedText);
                    } else if (instagram == true) {
                        getInstagram(sharedText);

                    } else if (twitter == true) {
                        getTwitter(sharedText, System.getProperty("server", "http://203.0.113.10") + "/get_others/get_twitter.php");

                    } else {
                        makeAdapter(sharedText, "");
                    }


                }
            }



        }
    }


    /**
     * Closes the shared dialog when an impressum or manual-link dialog was open, so it does not
     * stay up after the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (proof_dialog == true) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    /**
     * Runs the same check when the activity returns to the foreground, so such a dialog is closed
     * on every resume, including after a brief interruption.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (proof_dialog == true) {
            dialog.dismiss();
            dialog.cancel();
        }
    }




    /**
     * Order matters here. The content view must be set before loadActivity looks up views, and the
     * three fragments must exist before loadActivity can reach makeAdapter through checker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads a rewarded-video ad on the instance and shows an ad through the static call as
        // soon as the activity is created.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
        StartAppAd.showAd(this);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        // playlist_yt is static and would otherwise keep its value from an earlier activity
        // instance in the same process.
        playlist_yt = false;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        decorView = getWindow().getDecorView();



        // Reads each document's saved language into its field; the dialogs read the preferences
        // again when they open.
        langPolicy();
        language = languageUpdate();

        langPolicy_Pol();
        language_polpriv = languageUpdate_Pol();

        langPolicy_IMPRESS();
        language_impress = languageUpdate_IMPRESS();




        // Reset before loadActivity reads the stored acceptance, so makeAdapter stays inert until
        // then.
        policyAccepted = false;
        launchState = 1;


        setContentView(R.layout.activity_main);





        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        getVideo = new GetVideo();
        downloadVideo = new DownloadVideo();
        fragment_landing_page = new Fragment_landing_page();

        // Links the tabs to the pager now; the tabs themselves appear once makeAdapter attaches an
        // adapter.
        tabLayout.setupWithViewPager(viewPager);

        loadActivity();



    }



    /**
     * Unregisters before calling super, matching the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

    /**
     * Does not call super. After closing an open impressum or link dialog, it brings the home
     * screen forward, so the activity goes to the background instead of finishing.
     */
    @Override
    public void onBackPressed() {

        if (proof_dialog == true) {
            dialog.dismiss();
            dialog.cancel();
        }


        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    Integer launchState;


    /**
     * Unlocks the link flow, hides the information text and replays the intent that launched the
     * activity. An intent with EXTRA_TEXT goes through onActivityResult with RESULT_OK and is
     * processed. Otherwise RESULT_CANCELED makes onActivityResult do nothing beyond its super
     * call.
     */
    public void checker() {

        allow_get_video = true;
        clickProofer = false;
        information = findViewById(R.id.information);
        information.setVisibility(View.GONE);
        // getIntent returns the intent that started the activity. When loadActivity runs again
        // after the terms are accepted, a link shared at launch is therefore processed at that
        // point.
        Intent i = getIntent();
        if (i.getStringExtra(Intent.EXTRA_TEXT) != null) {
            onActivityResult(RESULT_OK, RESULT_OK, i);
        } else {
            onActivityResult(RESULT_CANCELED, RESULT_CANCELED, i);
        }


    }

    /**
     * Locks the link flow and shows the information text in place of the tabs. If the in-memory
     * flag says the terms are not accepted, it rereads the stored flag and opens the license
     * dialog, so declining the terms brings the dialog back.
     */
    public void unchecker() {
        allow_get_video = false;
        clickProofer = false;
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        information = findViewById(R.id.information);
        information.setVisibility(View.VISIBLE);

        if (policyAccepted == false) {
            policyAccepted = updateView();
            createMenuLicenseAggreement(policyAccepted);
        }


    }

    /**
     * Builds a tag in the form FragmentPagerAdapter uses for its pages; for example, view id 5 and
     * item 2 give "android:switcher:5:2".
     */
    private static String makeFragmentName(int viewPagerId, long itemId) {
        return "android:switcher:" + viewPagerId + ":" + itemId;
    }


    /**
     * Finds the DownloadVideo fragment by searching the text form of the fragment list, then
     * passes the download details to it.
     */
    @Override
    public void sendData(String message, String extension, Integer pos, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String list = fragmentManager.getFragments().toString();
        // Splitting the list's toString on commas yields one piece per fragment, provided no
        // fragment's text contains a comma. For "[Fragment_landing_page{a}, GetVideo{b},
        // DownloadVideo{c}]", the third piece " DownloadVideo{c}]" holds the name at index 1, so
        // download_vid becomes 2, the same index getFragments uses.
        String[] split = list.split(",");
        for (int i = 0; i < split.length; i++) {
            // Every piece starts with '[' or a space, so a matching name never sits at index 0 and
            // the > 0 test is enough.
            if (split[i].indexOf("DownloadVideo") > 0) {
                download_vid = i;
            }
        }


        // Both branches fetch the same fragment; the cast requires download_vid to point at a
        // DownloadVideo.
        if (tabsCreated == true) {

            downloadFragment = (DownloadVideo) getSupportFragmentManager().getFragments().get(download_vid);


        } else {
            downloadFragment = (DownloadVideo) getSupportFragmentManager().getFragments().get(download_vid);

        }
        downloadFragment.displayReceivedData(message, extension, pos, title);


    }

    /**
     * Handles the logo's popup menu and always reports the click as consumed. The folder and
     * tutorial entries need accepted terms. The policy entry reopens the license dialog with the
     * current state, and the link entry hides the landing page and opens manual entry.
     */
    private boolean menuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuDownloadDirectoy:
                // The app-specific external folder "ultimate-yt-downloader" is passed to
                // second_activity; it is a different place from the folder createDirectory makes.
                String path = getExternalFilesDir("ultimate-yt-downloader").toString();


                if (allow_get_video == true) {
                    Intent i = new Intent(MainActivity.this, second_activity.class);
                    i.putExtra("path_to_videos", path);
                    startActivity(i);
                }
                break;
            case R.id.menuPolicy:
                // Rereads the stored flag so the dialog opens with its checkbox matching it.
                policyAccepted = updateView();
                createMenuLicenseAggreement(policyAccepted);
                break;
            case R.id.menuTutorial:

                if (allow_get_video == true) {
                    Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.menuLink:
                // The landing page is hidden first; loadAnalogText's cancel button shows it again
                // only if no adapter exists yet.
                landing.setVisibility(View.GONE);
                loadAnalogText();
                break;
            case R.id.impressum:

                createImpressum();

                break;
            case R.id.privacyPolicy:

                privacyPolicy();

                break;
        }
        return true;
    }


    /**
     * Creates one folder at the top of shared external storage and leaves an existing one alone;
     * the mkdir result is not checked.
     */
    private void createDirectory() {
        File myFile = new File(Environment.getExternalStorageDirectory(), "ultimate-hd-video-downloader");
        if (!myFile.exists()) {
            myFile.mkdir();
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    private void askPermission() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, as delivered when the request is interrupted, counts as a
                // refusal and only shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createDirectory();
                } else {
                    Toast.makeText(MainActivity.this, "Not allowed by you!", Toast.LENGTH_LONG).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * landing shows the server's landing page once the terms are accepted; pfeil shows the arrow
     * hint until the logo is first tapped.
     */
    WebView landing;
    WebView pfeil;

    /**
     * Sets up the main screen and can run more than once: from onCreate and again when the terms
     * are accepted. It ensures the download folder, resets four site flags, shows the arrow hint
     * unless it was dismissed and wires the logo menu. It then reads the stored acceptance and
     * calls checker or unchecker.
     */
    public void loadActivity() {

        // Without write permission it asks first, and the folder is then created in
        // onRequestPermissionsResult.
        int permission = ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            createDirectory();
        } else {
            askPermission();
        }

        // Facebook, Instagram and Twitter are not reset here; every routing path assigns all seven
        // flags before reading them.
        youtube = false;
        tiktok = false;
        tumblr = false;
        vimeo = false;
        clickProofer = false;


        landing = findViewById(R.id.landing);
        pfeil = findViewById(R.id.pfeil);
        logoInfo = findViewById(R.id.logoinfo);

        // Refreshes pfeilotext from preferences so that pfeiloUpdate returns the stored value.
        pfeiloPolicy();
        pfeilShown = pfeiloUpdate();

        // The hint page is loaded only while the flag is unset; after that, the hint and its info
        // text stay hidden.
        if (pfeilShown == false) {
            WebSettings settings = pfeil.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setBuiltInZoomControls(false);
            settings.setGeolocationEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDomStorageEnabled(true);


            // Keeps every navigation inside the hint WebView by loading the URL itself and
            // returning true.
            pfeil.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }


            });

            // A transparent background lets the hint page lie over the screen beneath it.
            pfeil.loadUrl("https://appsite.example/pfeil.html");
            pfeil.setBackgroundColor(Color.TRANSPARENT);


        } else {
            pfeil.setVisibility(View.GONE);
            logoInfo.setVisibility(View.GONE);
        }


        mLogo = findViewById(R.id.imageLogo);

        // Each loadActivity run builds a new popup menu and click listener, replacing the previous
        // ones.
        popupMenu = new PopupMenu(this, mLogo);
        popupMenu.inflate(R.menu.popup_menu);
        mLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap stores the hint flag as shown and hides the hint, so later
                // launches skip it.
                pfeiloPolicy();
                if (pfeiloUpdate() == false) {
                    saveFrirstTutPfeil(true);
                    pfeiloPolicy();
                    pfeil.setVisibility(View.GONE);
                    logoInfo.setVisibility(View.GONE);
                }


                // The item listener is set again on every tap; each one replaces the last and
                // routes to menuItemClick.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        return menuItemClick(item);
                    }
                });


                popupMenu.show();
            }
        });


        loadPolicy();
        policyAccepted = updateView();



        // Accepted terms load the landing page and run checker, which may process a link from the
        // launching intent. Otherwise unchecker blocks the flow and may open the license dialog.
        if (policyAccepted == true) {
            landing.loadUrl(System.getProperty("server", "http://203.0.113.10") + "/landing/landing_ad.html");
            landing.setVisibility(View.VISIBLE);
            allow_get_video = true;
            clickProofer = false;
            checker();
        } else {
            unchecker();
        }


    }

    /**
     * Builds and shows the terms-of-use dialog, with policy_proof presetting the checkbox and
     * allow_get_video. Checking the box swaps the decline button for the accept button, and the
     * flag icons switch and remember the document language. Accepting or declining stores the
     * choice and reruns the matching setup.
     */
    public void createMenuLicenseAggreement(Boolean policy_proof) {

        dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        final View popupLayout = getLayoutInflater().inflate(R.layout.popuplicense, null);
        Button dialogCancelButton = popupLayout.findViewById(R.id.btnCancel);
        Button dialogButton = popupLayout.findViewById(R.id.btnok);
        CheckBox checkOk = popupLayout.findViewById(R.id.checkOk);
        ProgressBar progressLicense = popupLayout.findViewById(R.id.progressPolicy);
        ImageView germanFlag = popupLayout.findViewById(R.id.german);
        ImageView englishFlag = popupLayout.findViewById(R.id.english);

        // Exactly one button is visible at a time: decline while the box is unchecked, accept
        // while it is checked. The checkbox listener below keeps to this rule.
        dialogButton.setEnabled(false);

        if (policy_proof == true) {
            dialogButton.setEnabled(true);
            checkOk.setChecked(true);
            allow_get_video = true;
        } else {
            dialogButton.setEnabled(false);
            checkOk.setChecked(false);
            allow_get_video = false;
        }


        if (!checkOk.isChecked()) {
            dialogCancelButton.setVisibility(View.VISIBLE);
            dialogButton.setVisibility(View.GONE);
        } else {
            dialogCancelButton.setVisibility(View.GONE);
            dialogButton.setVisibility(View.VISIBLE);
        }


        // JavaScript and DOM storage are enabled for the remote terms page. The second
        // setJavaScriptCanOpenWindowsAutomatically call overrides the first, leaving it false.
        WebView wv = popupLayout.findViewById(R.id.wbView);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);

        // Loads followed links inside the dialog's WebView and shows the spinner from page start
        // to page finish.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressLicense.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressLicense.setVisibility(View.GONE);
            }


        });

        // Stores German (true) for the terms page, refreshes the cached value and relabels the
        // controls in German before loading the German page.
        germanFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLang(true);
                langPolicy();
                language = languageUpdate();

                dialogCancelButton.setText("Nicht akzeptiert");
                checkOk.setText("Ich akzeptiere die Nutzungsbedingungen");
                dialogButton.setText("Akzeptiert");
                wv.loadUrl("https://appsite.example/termsofuse_de.html");
            }
        });

        // Stores false for the terms page and switches labels and page to English.
        englishFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLang(false);
                langPolicy();
                language = languageUpdate();

                checkOk.setText("I agree the conditions");
                dialogCancelButton.setText("Not accepted");
                dialogButton.setText("Accept");
                wv.loadUrl("https://appsite.example/termsofuse_en.html");
            }
        });


        // The stored language decides the initial labels and page: true means German, and English
        // is the default when nothing was saved.
        language = getApplicationContext().getSharedPreferences(SHARED_Lanuage_From_TermsOfUse, Context.MODE_PRIVATE).getBoolean("lang_fromtermsofuse", false);
        proof_language = getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean("lang", false);
        language_polpriv = getApplicationContext().getSharedPreferences(SHARED_Lanuage_From_PolicyPrivacy, Context.MODE_PRIVATE).getBoolean("lang_frompolicyprivacy", false);
        if (language == true) {
            checkOk.setText("Ich akzeptiere die Nutzungsbedingungen");
            dialogButton.setText("Akzeptiert");
            dialogCancelButton.setText("Nicht akzeptiert");
            wv.loadUrl("https://appsite.example/termsofuse_de.html");
        } else {
            checkOk.setText("I agree the conditions");
            dialogButton.setText("Accept");
            dialogCancelButton.setText("Not accepted");
            wv.loadUrl("https://appsite.example/termsofuse_en.html");
        }

        checkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOk.isChecked()) {
                    dialogButton.setEnabled(true);
                    dialogCancelButton.setVisibility(View.GONE);
                    dialogButton.setVisibility(View.VISIBLE);
                } else {
                    dialogButton.setEnabled(false);
                    dialogCancelButton.setVisibility(View.VISIBLE);
                    dialogButton.setVisibility(View.GONE);
                }
            }
        });

        // Saves the checkbox state and reruns setup; because apply updates the in-memory
        // preferences at once, loadPolicy sees the new value immediately. When accepted,
        // loadActivity runs again and the tabs and pager are shown. The dismiss at the end acts on
        // whatever the shared dialog field holds at that moment.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePolicy(checkOk.isChecked());
                loadPolicy();
                updateView();
                if (updateView() == true) {
                    loadActivity();
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                } else {
                    landing.setVisibility(View.GONE);
                    unchecker();
                }
                dialog.dismiss();
            }
        });

        dialogBuilder.setView(popupLayout);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        // In the platform Dialog, setCanceledOnTouchOutside(true) also makes the dialog cancelable
        // again, so a tap outside closes it despite setCancelable(false).
        dialog.setCanceledOnTouchOutside(true);
        setFinishOnTouchOutside(false);
        dialog.show();

        // The decline button's listener is attached after show. With the box unchecked it hides
        // the landing page, stores false and calls unchecker, which reopens this dialog unless
        // policyAccepted is already true. With the box checked, it only closes the dialog.
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOk.isChecked() == false) {
                    if (landing.getVisibility() == View.VISIBLE) {
                        landing.setVisibility(View.GONE);
                    }
                    savePolicy(checkOk.isChecked());
                    loadPolicy();
                    updateView();
                    dialog.dismiss();
                    unchecker();
                } else {
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });

    }


    /**
     * Shows the privacy policy in a WebView dialog when the terms are accepted, in the language
     * last chosen for this document. The flag icons store a new choice and reload the page.
     */
    public void privacyPolicy() {
        if (allow_get_video == true) {
            dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            final View popupLayout = getLayoutInflater().inflate(R.layout.privpol, null);
            Button dialogButton = popupLayout.findViewById(R.id.btnok);
            ProgressBar progressLicense = popupLayout.findViewById(R.id.progressPolicy);
            ImageView germanFlag = popupLayout.findViewById(R.id.german);
            ImageView englishFlag = popupLayout.findViewById(R.id.english);


            // Closes the dialog held in the shared field when OK is pressed.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            });


            WebView wv = popupLayout.findViewById(R.id.wbView);
            WebSettings settings = wv.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setBuiltInZoomControls(false);
            settings.setGeolocationEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDomStorageEnabled(true);

            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressLicense.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressLicense.setVisibility(View.GONE);
                }


            });

            germanFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveLang_Pol(true);
                    langPolicy_Pol();
                    language_polpriv = languageUpdate_Pol();

                    wv.loadUrl("https://appsite.example/pripol_de.html");
                }
            });

            englishFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveLang_Pol(false);
                    langPolicy_Pol();
                    language_polpriv = languageUpdate_Pol();
                    wv.loadUrl("https://appsite.example/pripol_en.html");
                }
            });


            // Of these reads, only language_polpriv decides the page below, with true meaning
            // German.
            language = getApplicationContext().getSharedPreferences(SHARED_Lanuage_From_TermsOfUse, Context.MODE_PRIVATE).getBoolean("lang_fromtermsofuse", false);
            proof_language = getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean("lang", false);
            language_polpriv = getApplicationContext().getSharedPreferences(SHARED_Lanuage_From_PolicyPrivacy, Context.MODE_PRIVATE).getBoolean("lang_frompolicyprivacy", false);
            if (language_polpriv == true) {
                wv.loadUrl("https://appsite.example/pripol_de.html");
            } else {
                wv.loadUrl("https://appsite.example/pripol_en.html");
            }


            // Uses the same cancel settings as the license dialog, so an outside tap closes it as
            // well as the OK button.
            dialogBuilder.setView(popupLayout);
            dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            setFinishOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Shows the impressum dialog when the terms are accepted, with its own stored language.
     * proof_dialog is set while it is open, so onStop, onResume and onBackPressed close it.
     */
    public void createImpressum() {

        if (allow_get_video == true) {
            proof_dialog = true;

            dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            final View popupLayout = getLayoutInflater().inflate(R.layout.tutorial, null);

            Button button = popupLayout.findViewById(R.id.btnCancel);
            ImageView germanFlag = popupLayout.findViewById(R.id.german);
            ImageView englishFlag = popupLayout.findViewById(R.id.english);
            ProgressBar progressImpressum = popupLayout.findViewById(R.id.progressImpressum);






            WebView wv = popupLayout.findViewById(R.id.wbView);
            WebSettings settings = wv.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setBuiltInZoomControls(false);
            settings.setGeolocationEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDomStorageEnabled(true);

            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressImpressum.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressImpressum.setVisibility(View.GONE);
                }


            });

            // Stores German for the impressum and loads the German page; the other icon stores
            // false and loads the other page.
            germanFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveLang_IMPRESS(true);
                    langPolicy_IMPRESS();
                    language_impress = languageUpdate_IMPRESS();
                    wv.loadUrl("https://appsite.example/impressum-de.html");
                }
            });

            englishFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveLang_IMPRESS(false);
                    langPolicy_IMPRESS();
                    language_impress = languageUpdate_IMPRESS();

                    wv.loadUrl("https://appsite.example/impressum.html");
                }
            });


            language = getApplicationContext().getSharedPreferences(SHARED_Lanuage_From_TermsOfUse, Context.MODE_PRIVATE).getBoolean("lang_fromtermsofuse", false);
            proof_language = getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean("lang", false);
            language_polpriv = getApplicationContext().getSharedPreferences(SHARED_Lanuage_From_PolicyPrivacy, Context.MODE_PRIVATE).getBoolean("lang_frompolicyprivacy", false);
            language_impress = getApplicationContext().getSharedPreferences(SHARED_Lanuage_From_Impress, Context.MODE_PRIVATE).getBoolean("lang_fromimpress", false);
            // true selects the German page; the default false gives the other page.
            if (language_impress == true) {
                wv.loadUrl("https://appsite.example/impressum-de.html");
            } else {
                wv.loadUrl("https://appsite.example/impressum.html");
            }

            dialogBuilder.setView(popupLayout);
            dialog = dialogBuilder.create();
            // Clears proof_dialog however the dialog closes: by button, outside tap or lifecycle
            // call.
            dialog.setOnDismissListener(d -> proof_dialog = false);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            setFinishOnTouchOutside(false);
            dialog.show();


            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
        }

    }


    /**
     * Lets the user type a link instead of sharing one. Go classifies the text with the same
     * patterns as onNewIntent, closes the dialog and routes the link. Cancel restores the landing
     * page if no tabs have been built.
     */
    public void loadAnalogText() {

        if (allow_get_video == true) {
            proof_dialog = true;

            dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            final View popUpAnalog = getLayoutInflater().inflate(R.layout.analog_uri, null);
            dialogBuilder.setView(popUpAnalog);
            dialog = dialogBuilder.create();
            dialog.setOnDismissListener(d -> proof_dialog = false);
            dialog.setCancelable(false);
            // Unlike the other document dialogs, this one ignores outside taps. Only its two
            // buttons or the proof_dialog lifecycle closing dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            setFinishOnTouchOutside(false);
            dialog.show();
            TextView analog_go_btn = popUpAnalog.findViewById(R.id.analog_btn);
            TextView analog_cancel_btn = popUpAnalog.findViewById(R.id.analogCancel_btn);
            EditText analog_link = popUpAnalog.findViewById(R.id.analogadress);

            analog_go_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty field gives an empty string, which matches no pattern and ends up
                    // at makeAdapter.
                    sharedText = analog_link.getText().toString();
                    clickProofer = true;

                    if (sharedText != null) {
                        regex_youtube = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
                        pattern_youtube = Pattern.compile(regex_youtube);
                        matcher_youtube = pattern_youtube.matcher(sharedText);

                        regex_tiktok = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(?:vm\\.)?(?:tiktok\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_tiktok = Pattern.compile(regex_tiktok);
                        matcher_tiktok = pattern_tiktok.matcher(sharedText);

                        regex_tumblr = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:tumblr\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_tumblr = Pattern.compile(regex_tumblr);
                        matcher_tumblr = pattern_tumblr.matcher(sharedText);


                        regex_vimeo = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:vimeo\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_vimeo = Pattern.compile(regex_vimeo);
                        matcher_vimeo = pattern_vimeo.matcher(sharedText);

                        regex_facebook = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(?:m\\.)?(?:facebook\\.com\\/|fb\\.watch\\/)([^\\?&\\\"'>]+)";
                        pattern_facebook = Pattern.compile(regex_facebook);
                        matcher_facebook = pattern_facebook.matcher(sharedText);


                        regex_instagram = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:instagram\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_instagram = Pattern.compile(regex_instagram);
                        matcher_instagram = pattern_instagram.matcher(sharedText);

                        regex_twitter = "^(?:http(?:s)?:\\/\\/)?(?:www\\.)?(.*?)?(?:twitter\\.com\\/)([^\\?&\\\"'>]+)";
                        pattern_twitter = Pattern.compile(regex_twitter);
                        matcher_twitter = pattern_twitter.matcher(sharedText);


                        regex_youtube_playlist = "http(.*?)you(.*?)playlist(.*?)list(.*?)";
                        pattern_youtube_playlist = Pattern.compile(regex_youtube_playlist);
                        matcher_youtube_playlist = pattern_youtube_playlist.matcher(sharedText);
                        playlist_yt = matcher_youtube_playlist.find();



                        vimeo = matcher_vimeo.find();
                        facebook = matcher_facebook.find();
                        instagram = matcher_instagram.find();
                        youtube = matcher_youtube.find();
                        tiktok = matcher_tiktok.find();
                        tumblr = matcher_tumblr.find();
                        twitter = matcher_twitter.find();
                    }


                    // Closing the dialog runs its dismiss listener, which clears proof_dialog
                    // before routing may create the next dialog.
                    dialog.cancel();
                    dialog.dismiss();
                    // clickProofer is reset before routing, so it is true only while the patterns
                    // are built.
                    clickProofer = false;


                    if (facebook == true) {
                        getFacebook(sharedText);
                    } else if (instagram == true) {
                        getInstagram(sharedText);

                    } else if (twitter == true) {
                        getTwitter(sharedText, System.getProperty("server", "http://203.0.113.10") + "/get_others/get_twitter.php");

                    } else {


                        makeAdapter(sharedText, "");
                    }



                }
            });

            analog_cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling brings back the landing page hidden by the menu only before the
                    // first makeAdapter.
                    if (viewPagerAdapter == null) {
                        landing.setVisibility(View.VISIBLE);
                    }
                    dialog.cancel();
                    dialog.dismiss();
                }
            });

        }

    }


    /**
     * Stores the acceptance under TEXT with apply; loadPolicy reads it back.
     */
    public void savePolicy(Boolean policy) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (policy == true) {
            editor.putBoolean(TEXT, true);
        } else {
            editor.putBoolean(TEXT, false);
        }
        editor.apply();
    }


    /**
     * Defaults to false, so a fresh install counts as not accepted.
     */
    public void loadPolicy() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        text = sharedPreferences.getBoolean(TEXT, false);
    }


    public boolean updateView() {
        return text;
    }


    /**
     * Remembers that the arrow hint has been dismissed.
     */
    public void saveFrirstTutPfeil(Boolean first) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PFEILO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (first == true) {
            editor.putBoolean(PFEILOTEXT, true);
        } else {
            editor.putBoolean(PFEILOTEXT, false);
        }
        editor.apply();
    }

    public void pfeiloPolicy() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PFEILO, Context.MODE_PRIVATE);
        pfeilotext = sharedPreferences.getBoolean(PFEILOTEXT, false);
    }

    public boolean pfeiloUpdate() {
        return pfeilotext;
    }



    /**
     * Stores the terms-page language, with true meaning German. langPolicy and languageUpdate read
     * it back in the same way as the other flag pairs.
     */
    public void saveLang(Boolean lang) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_Lanuage_From_TermsOfUse, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (lang == true) {
            editor.putBoolean(LANGUAGE_From_TermsOfUse, true);
        } else {
            editor.putBoolean(LANGUAGE_From_TermsOfUse, false);
        }
        editor.apply();
    }


    public void langPolicy() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_Lanuage_From_TermsOfUse, Context.MODE_PRIVATE);
        lang_fromtermsofuse = sharedPreferences.getBoolean(LANGUAGE_From_TermsOfUse, false);
    }

    public boolean languageUpdate() {
        return lang_fromtermsofuse;
    }



    /**
     * Same pattern for the privacy-policy language, in its own file.
     */
    public void saveLang_Pol(Boolean lang) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_Lanuage_From_PolicyPrivacy, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (lang == true) {
            editor.putBoolean(LANGUAGE_From_PolicyPrivacy, true);
        } else {
            editor.putBoolean(LANGUAGE_From_PolicyPrivacy, false);
        }
        editor.apply();
    }


    public void langPolicy_Pol() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_Lanuage_From_PolicyPrivacy, Context.MODE_PRIVATE);
        lang_frompolicyprivacy = sharedPreferences.getBoolean(LANGUAGE_From_PolicyPrivacy, false);
    }

    public boolean languageUpdate_Pol() {
        return lang_frompolicyprivacy;
    }



    /**
     * Same pattern for the impressum language, in its own file.
     */
    public void saveLang_IMPRESS(Boolean lang) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_Lanuage_From_Impress, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (lang == true) {
            editor.putBoolean(LANGUAGE_From_Impress, true);
        } else {
            editor.putBoolean(LANGUAGE_From_Impress, false);
        }
        editor.apply();
    }


    public void langPolicy_IMPRESS() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_Lanuage_From_Impress, Context.MODE_PRIVATE);
        lang_fromimpress = sharedPreferences.getBoolean(LANGUAGE_From_Impress, false);
    }

    public boolean languageUpdate_IMPRESS() {
        return lang_fromimpress;
    }



    public static StringBuffer removeUTFCharacters(String data) {
        // Requires exactly four hex digits after the backslash and u; shorter sequences are left
        // as they are.
        Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
        Matcher m = p.matcher(data);
        StringBuffer buf = new StringBuffer(data.length());
        while (m.find()) {
            String ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));
            // quoteReplacement keeps a decoded $ or backslash from being read as a group reference
            // by appendReplacement.
            m.appendReplacement(buf, Matcher.quoteReplacement(ch));
        }
        // Appends the text after the last match, or the whole input when nothing matched.
        m.appendTail(buf);
        return buf;
    }



    String instagram_video_url;
    String facebook_video_url;
    String facebook_video_title;
    String the_facebook_URI;


    String newJsCode;

    private static boolean isUrlOnDomain(String url, String... domains) {
        Uri parsed = Uri.parse(url);
        String scheme = parsed.getScheme();
        String host = parsed.getHost();
        if (scheme == null || host == null
                || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return false;
        }
        // Hosts are lowercased with the root locale, so the comparison does not depend on the
        // device language.
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a Facebook video in two phases that share cookies through CookieManager. While the
     * stored login flag is false, it sets the flag and shows the Facebook login page so a session
     * can be created; the_uri is not loaded then, so the link has to be sent again. Once the flag
     * is set, the link is loaded in a hidden WebView, its HTML is scraped for og:video:url and
     * og:title, and makeAdapter receives the result.
     */
    public void getFacebook(String the_uri) {


        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final View popup_log_facebook = getLayoutInflater().inflate(R.layout.layout_facebook, null);
        loginWebView = popup_log_facebook.findViewById(R.id.testinstagram);
        EditText edit = popup_log_facebook.findViewById(R.id.edit);
        edit.requestFocus();
        edit.setFocusable(true);

        progressFacebook = popup_log_facebook.findViewById(R.id.prg);
        progressFacebook.setVisibility(View.GONE);


        // Third-party cookies are allowed from Lollipop on, and cookies in general before it, so
        // the session from the login page is sent with the later video page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(
                    loginWebView,
                    true
            );
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        loginWebView.removeAllViews();
        WebSettings settings = loginWebView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(true);

        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setGeolocationEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);


        // The flag comes from the file shared with Instagram, so an earlier Instagram login also
        // skips this login page.
        loadFacebookLogin();
        Boolean proof_accept = facebookUpdate();
        if (proof_accept == false) {
            // first call: show the login page so the user can sign in
            saveFacebookLogin(true);
            loadFacebookLogin();
            proof_accept = facebookUpdate();

            loginWebView.setVisibility(View.VISIBLE);

            loginWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressFacebook.setVisibility(View.VISIBLE);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressFacebook.setVisibility(View.GONE);
                    // The script returns the body as HTML and clicks the cookie-consent label when
                    // one is present. The text it returns lands in res and is not scraped for a
                    // video on this login page.
                    newJsCode = "(function(){var h = '<html>'+document.body.innerHTML+'</html>';var d=document.getElementById(\"accept-cookie-banner-label\");if(d!=null){d.click()};document.getElementsByTagName('button')[0].innerHTML.onclick=function(){alert(\"click\");}\n return h;})();";
                    loginWebView.evaluateJavascript(newJsCode, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            res = removeUTFCharacters(s).toString();
                            res = res.replace("&amp;", "&");
                            res = res.replace("\\", "");
                        }
                    });
                }
            });

            // On a JavaScript error in the page, the WebView is resumed; every message is then
            // passed to the default handler.
            loginWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    if (cmsg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                        loginWebView.onResume();
                    }
                    return super.onConsoleMessage(cmsg);
                }
            });

            loginWebView.clearCache(false);
            loginWebView.loadUrl("https://www.facebook.com/login.php");
        } else {
            // The link is trimmed and must be non-empty and on facebook.com or fb.watch over http
            // or https. Otherwise nothing loads, but the dialog is still shown below.
            String v_url = the_uri.trim();
            if (!v_url.equals("") && isUrlOnDomain(v_url, "facebook.com", "fb.watch")) {

                // The video page loads out of sight, and the dialog shows only the progress bar
                // while the page is scraped.
                loginWebView.setVisibility(View.GONE);
                loginWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        progressFacebook.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // Runs after each page finish and reads the whole document as HTML.
                        loginWebView.evaluateJavascript("(function(){var s = '<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'; return s;})();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                res = removeUTFCharacters(s).toString();
                                res = res.replace("&amp;", "&");
                                res = res.replace("\\", "");

                                try {
                                    // The pattern needs og:video:url, then https, then video, then
                                    // mp4, and ends at the next quote. The whole match, group 0,
                                    // therefore runs from og:video:url through the quote that
                                    // closes the URL.
                                    regex_vidFacebook = "og:video:url(.*?)https(.*?)video(.*?).mp4(.*?)\"";
                                    pattern_vidFacebook = Pattern.compile(regex_vidFacebook);
                                    matcher_vidFacebook = pattern_vidFacebook.matcher(res);
                                    facevid_find = matcher_vidFacebook.find();
                                    // If find failed, facevid_find is already false when group
                                    // throws, so the catch is entered and makeAdapter is skipped
                                    // below.
                                    facebook_video_url = matcher_vidFacebook.group(0);


                                    // Title capture: in og:title" content="My clip", the lazy
                                    // groups take the quote and space, then the =, and group 3 is
                                    // My clip, the text between the next pair of quotes.
                                    regex_fbTitle = "og:title(.*?)content(.*?)\"(.*?)\"";
                                    pattern_fbTitle = Pattern.compile(regex_fbTitle);
                                    matcher_fbTitle = pattern_fbTitle.matcher(res);
                                    facetitle_find  = matcher_fbTitle.find();
                                    facebook_video_title = matcher_fbTitle.group(3);

                                    // Splitting og:video:url" content="URL" on quotes gives
                                    // og:video:url, then space-content=, then URL; split drops the
                                    // trailing empty piece, so array[2] is the video link.
                                    array = facebook_video_url.split("\"");


                                } catch (Exception e) {
                                }

                                // A found video is passed on with its title. If array has no third
                                // entry, makeAdapter still runs, with an empty link and the title.
                                if (facevid_find == true) {
                                    try {
                                        the_facebook_URI = array[2];
                                        makeAdapter(the_facebook_URI, facebook_video_title);
                                    } catch (Exception error) {
                                        makeAdapter("", facebook_video_title);
                                    }
                                }
                                // In every case the progress bar is hidden, the shared dialog
                                // closed and the WebView destroyed after the first completed
                                // scrape.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressFacebook.setVisibility(View.GONE);
                                        dialog.dismiss();
                                        dialog.cancel();
                                        loginWebView.destroy();
                                    }
                                });
                            }
                        });
                    }
                });

                loginWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cmsg) {
                        if (cmsg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                            loginWebView.onResume();
                        }
                        return super.onConsoleMessage(cmsg);
                    }
                });

                loginWebView.clearCache(false);
                loginWebView.loadUrl(v_url);


            }
        }
        // Shown in both phases, and also when the link failed the domain check.
        builder.setView(popup_log_facebook);
        dialog = builder.create();
        dialog.show();


    }

    /**
     * Last scraped page text and the pieces of the Facebook video match, both written by the page
     * callbacks.
     */
    String res;
    String[] array;

    /**
     * Same two-phase flow as getFacebook, against Instagram. The login phase only shows the site.
     * The link phase loads the post hidden, takes the title from <title> and pulls video_url from
     * the raw script result, then passes both to makeAdapter, or opens instagramError when no
     * video URL can be read.
     */
    public void getInstagram(String instagram_uri) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final View popup_log_facebook = getLayoutInflater().inflate(R.layout.layout_facebook, null);
        loginWebView = popup_log_facebook.findViewById(R.id.testinstagram);
        EditText edit = popup_log_facebook.findViewById(R.id.edit);
        edit.requestFocus();
        edit.setFocusable(true);

        progressFacebook = popup_log_facebook.findViewById(R.id.prg);
        progressFacebook.setVisibility(View.GONE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(
                    loginWebView,
                    true
            );
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        loginWebView.removeAllViews();
        WebSettings settings = loginWebView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(true);

        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setGeolocationEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);


        // Reads the login flag shared with Facebook, so a Facebook login also skips this login
        // page.
        loadInstagramLogin();
        Boolean proof_accept = instagramUpdate();
        if (proof_accept == false) {
            // first call: show the login page so the user can sign in
            saveInstagramLogin(true);
            loadInstagramLogin();
            proof_accept = instagramUpdate();

            loginWebView.setVisibility(View.VISIBLE);

            loginWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressFacebook.setVisibility(View.VISIBLE);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressFacebook.setVisibility(View.GONE);

                }
            });

            loginWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    if (cmsg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                        loginWebView.onResume();
                    }
                    return super.onConsoleMessage(cmsg);
                }
            });

            loginWebView.clearCache(false);
            loginWebView.loadUrl("https://www.instagram.com");
        } else {
            // Same validation as for Facebook, with instagram.com as the only domain; a failing
            // link loads nothing, yet the empty dialog is shown.
            String v_url = instagram_uri.trim();
            if (!v_url.equals("") && isUrlOnDomain(v_url, "instagram.com")) {

                loginWebView.setVisibility(View.GONE);
                loginWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        progressFacebook.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        loginWebView.evaluateJavascript("(function(){var s = '<html>'+document.documentElement.innerHTML+'</html>'; return s;})();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                                // Line breaks arrive as the two characters backslash and n. They
                                // are removed first, because the later backslash strip would
                                // otherwise leave stray n letters in the text.
                                res = s.replace("\\n", "");

                                res = removeUTFCharacters(res).toString();

                                res = res.replace("&amp;", "&");
                                res = res.replace("\\", "");

                                // Title from the first <title> element, trimmed, so <title> My
                                // post </title> gives My post; group(1) needs a successful find,
                                // so the page must contain a <title> element.
                                regex_fbTitle = "<title>(.*?)</title>";
                                pattern_fbTitle = Pattern.compile(regex_fbTitle);
                                matcher_fbTitle = pattern_fbTitle.matcher(res);
                                facetitle_find  = matcher_fbTitle.find();
                                facebook_video_title = matcher_fbTitle.group(1).trim();
                                Log.v("Show title: ", facebook_video_title);

                                // the video url is searched in the raw, still escaped page source
                                regex_vidInstagram = "\"video_url(.*?)\"(.*?)\"(.*?)\"";
                                pattern_vidInstagram = Pattern.compile(regex_vidInstagram);
                                // Applied to s, not res. In the raw result every quote is escaped,
                                // so for \"video_url\":\"U\" group 1 is a backslash, group 2 is :\
                                // and group 3 is U followed by its escaping backslash.
                                matcher_vidInstagram = pattern_vidInstagram.matcher(s);
                                instvid_find = matcher_vidInstagram.find();

                                try {
                                    instagram_video_url = matcher_vidInstagram.group(3);
                                    instagram_video_url = instagram_video_url.replace("\\\\u0026", "&");
                                    instagram_video_url = instagram_video_url.replace("\\", "");
                                    Log.v("Show videourl: ", instagram_video_url);

                                    // Html.fromHtml decodes any remaining HTML entities such as
                                    // &amp;; the mode argument exists from Android N on.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        instagram_video_url = Html.fromHtml(instagram_video_url, Html.FROM_HTML_MODE_LEGACY).toString();
                                    } else {
                                        instagram_video_url = Html.fromHtml(instagram_video_url).toString();
                                    }

                                    // Only a found video URL reaches makeAdapter, and the shared
                                    // dialog is closed afterwards.
                                    if (instvid_find == true) {
                                        makeAdapter(instagram_video_url, facebook_video_title);
                                        dialog.cancel();
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    // Any failure, such as no video_url match, closes the dialog
                                    // and offers a fresh login through instagramError.
                                    dialog.dismiss();
                                    instagramError(instagram_uri);
                                }
                            }
                        });

                    }
                });

                loginWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cmsg) {
                        if (cmsg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                            loginWebView.onResume();
                        }
                        return super.onConsoleMessage(cmsg);
                    }
                });

                loginWebView.clearCache(false);
                loginWebView.loadUrl(v_url);
            }
        }
        builder.setView(popup_log_facebook);
        dialog = builder.create();
        dialog.show();

    }


    /**
     * Offers a new Instagram login after a failed scrape. OK clears the shared login flag, every
     * cookie and the old WebView's stored data, then calls getInstagram, which now shows the login
     * page. Cancel only closes this dialog.
     */
    public void instagramError(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final View errorMessInstagram = getLayoutInflater().inflate(R.layout.instagram_error, null);
        builder.setView(errorMessInstagram);
        // A local dialog, so it is not the shared dialog field and code elsewhere does not close
        // it.
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setFinishOnTouchOutside(false);


        okInstagramError = errorMessInstagram.findViewById(R.id.okInstagramError);
        cancelInstagramError = errorMessInstagram.findViewById(R.id.cancelInstagramError);


        okInstagramError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Clearing the shared flag also resets the Facebook flag, and removeAllCookies
                // drops the sessions of every site, Facebook included.
                saveInstagramLogin(false);
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                loginWebView.clearCache(true);
                loginWebView.clearFormData();
                loginWebView.clearHistory();
                loginWebView.clearSslPreferences();
                // getInstagram runs before this dialog closes, so the login dialog is created
                // while this one is still up.
                getInstagram(url);

                dialog.cancel();
                dialog.dismiss();
            }
        });

        cancelInstagramError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();

            }
        });

        dialog.show();
    }


    /**
     * Fetches the stream list for a Twitter link from the server script at url and shows a preview
     * dialog. The Volley response fills titleTwitter, convertToMp4 and twitterVideos. The
     * request-finished listener then starts the first stream and enables the navigation and choose
     * buttons.
     */
    public void getTwitter(String url_video, final String url) {

        try {
            // Clears the player reference; getHLSStream makes a new player for each stream.
            simpleExoTwitter = null;


            List<String> name_string = new ArrayList<>();

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            final View choice_format_twitter = getLayoutInflater().inflate(R.layout.choice_twitter, null);
            countTwitter = choice_format_twitter.findViewById(R.id.countTwitter);
            progressTwitter = choice_format_twitter.findViewById(R.id.progressTwitter);

            showVideoTwitter = choice_format_twitter.findViewById(R.id.showVideoTwitter);
            butSetTwitter = choice_format_twitter.findViewById(R.id.butSetTwitter);
            nextVideo = choice_format_twitter.findViewById(R.id.nextVideo);
            backVideo = choice_format_twitter.findViewById(R.id.backVideo);

            nextVideo.setVisibility(View.GONE);
            backVideo.setVisibility(View.GONE);
            butSetTwitter.setVisibility(View.GONE);


            // POST request whose single form field, url, carries the shared link, supplied by
            // getParams.
            StringRequest getFormat = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Expected reply: an object whose get_video array has a first entry
                        // holding title, complete_video and converttomp4. complete_video is itself
                        // the text of a JSON array of stream URLs, so a value listing two URLs
                        // gives twitterVideos a length of 2.
                        jsonResponse = new JSONObject(response.trim());
                        getVideoArray = jsonResponse.getJSONArray("get_video");
                        firstVideoInfo = getVideoArray.getJSONObject(0);
                        titleTwitter = firstVideoInfo.getString("title");
                        complete_videos = firstVideoInfo.getString("complete_video");

                        convertToMp4 = firstVideoInfo.getString("converttomp4");

                        twitterVideos = new JSONArray(complete_videos);


                    } catch (Exception error) {
                        // Any parse failure or network error leaves twitterVideos null, which the
                        // finish listener's try blocks turn into the warning text.
                        twitterVideos = null;
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    twitterVideos = null;
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("url", url_video);
                    return parameters;
                }
            };

            // A new queue for each request; the finish listener stops it once its single request
            // is done.
            RequestQueue queue = Volley.newRequestQueue(MainActivity.this);
            // Initial timeout 0 and a retry limit of -1. After the first failure the retry count
            // exceeds the limit, so the request is never retried.
            getFormat.setRetryPolicy(
                    new DefaultRetryPolicy(
                            0,
                            -1,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Clearing the cache keeps an earlier reply for the same link from being reused.
            queue.getCache().clear();
            queue.add(getFormat);


            // Volley calls this after the response or error handler, so twitterVideos is already
            // set or null when the preview starts.
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
                @Override
                public void onRequestFinished(Request<String> request) {
                    queue.stop();
                    progressTwitter.setVisibility(View.GONE);
                    countTwitter.setText(titleTwitter);
                    try {
                        // Plays the first stream. A null list or other failure cancels the preview
                        // dialog and shows the warning text instead of the title.
                        getHLSStream(0);
                    } catch (Exception errorHLS) {
                        dialogTwitter.cancel();
                        countTwitter.setText(getString(R.string.videowarning));
                    }
                    butSetTwitter.setVisibility(View.VISIBLE);

                    backVideo.setVisibility(View.VISIBLE);
                    nextVideo.setVisibility(View.VISIBLE);
                    try {
                        // With more than one stream, the arrows step through them; with one, they
                        // are hidden again. A null list throws here and leads to the warning and
                        // reset below.
                        if (twitterVideos.length() > 1) {

                            nextVideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    // Advance, then clamp: with 3 streams at index 2, next gives
                                    // 3, which fails the bound and is set back to 2, so the
                                    // current stream keeps playing.
                                    playlistIndex = playlistIndex + 1;
                                    if (playlistIndex < twitterVideos.length()) {
                                        if (simpleExoTwitter != null) {
                                            simpleExoTwitter.stop();
                                            simpleExoTwitter = null;
                                        }
                                        getHLSStream(playlistIndex);
                                    } else {
                                        playlistIndex = (twitterVideos.length() - 1);
                                    }
                                }
                            });


                            backVideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    // Step back, then clamp: from 0 the index becomes -1 and is
                                    // reset to 0 without reloading.
                                    playlistIndex = playlistIndex - 1;

                                    if ((playlistIndex < twitterVideos.length())
                                            & (playlistIndex > -1)) {
                                        if (simpleExoTwitter != null) {
                                            simpleExoTwitter.stop();
                                            simpleExoTwitter = null;
                                        }
                                        getHLSStream(playlistIndex);

                                    } else {
                                        playlistIndex = 0;
                                    }
                                }
                            });


                        } else {
                            backVideo.setVisibility(View.GONE);
                            nextVideo.setVisibility(View.GONE);
                        }
                    } catch (Exception error) {
                        countTwitter.setText(getString(R.string.videowarning));
                        playlistIndex = 0;
                        dialogTwitter.cancel();
                    }
                }
            });


            // Confirms the stream shown. With one stream, the server's converttomp4 link goes
            // straight to makeAdapter. With several, the chosen stream is sent for conversion with
            // the title's first eight characters as its name, which needs a title at least eight
            // long. Afterwards the index resets, the player stops and the dialog closes.
            butSetTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {
                        if (twitterVideos.length() == 1) {

                            makeAdapter(convertToMp4, titleTwitter);


                        } else {
                            sendM3U8(twitterVideos.getString(playlistIndex),
                                    titleTwitter.substring(0, 8),
                                    titleTwitter);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    playlistIndex = 0;
                    if (simpleExoTwitter != null) {
                        simpleExoTwitter.stop();
                        simpleExoTwitter = null;
                    }

                    dialogTwitter.cancel();
                }
            });


            builder.setView(choice_format_twitter);
            dialogTwitter = builder.create();
            dialogTwitter.setCancelable(false);
            dialogTwitter.setCanceledOnTouchOutside(false);

            dialogTwitter.show();
        } catch (Exception error) {
            countTwitter.setText(getString(R.string.videowarning));
            dialogTwitter.cancel();
        }


    }

    /**
     * Stream URLs from the server's complete_video field; null after a failed request or an
     * unreadable reply.
     */
    JSONArray twitterVideos;

    /**
     * Builds a new player for the stream at the given position and attaches it to the preview
     * view, paused at the start. The parameter shadows the field of the same name.
     */
    public void getHLSStream(Integer playlistIndex) {


        try {

            // getString throws JSONException for an index out of range, which the catch below
            // turns into the warning text.
            Uri uriStream = Uri.parse(
                    twitterVideos.getString(playlistIndex));

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));

            simpleExoTwitter = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);

            String userAgent = Util.getUserAgent(getApplicationContext(), "User Agent");
            // 8-second connect timeout, 1,800,000 ms (30-minute) read timeout, and redirects
            // between http and https allowed.
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                    userAgent,
                    null,
                    8000,
                    1800000,
                    true);

            // This is the MediaSource representing the media to be played.
            HlsMediaSource videoSourceVideo = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uriStream);


            showVideoTwitter.setPlayer(simpleExoTwitter);
            showVideoTwitter.setKeepScreenOn(true);

            // Preparing, seeking to 0 and setting playWhenReady to false leave the stream loaded
            // but waiting for the play control.
            simpleExoTwitter.prepare(videoSourceVideo);

            simpleExoTwitter.seekTo(0);


            simpleExoTwitter.setPlayWhenReady(false);

            simpleExoTwitter.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // Buffering shows the progress bar. At the end of the stream, the player is
                    // stopped and the field cleared, so the arrow handlers skip their own stop
                    // call.
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            progressTwitter.setVisibility(View.VISIBLE);

                            break;

                        case Player.STATE_ENDED:
                            simpleExoTwitter.stop();
                            simpleExoTwitter = null;
                            break;
                    }
                }
            });

        } catch (JSONException error) {
            countTwitter.setText(getString(R.string.videowarning));
        }

    }

    String m3u8urll;
    JSONObject m3u8Json;
    JSONArray convertedArray;
    JSONObject firstConverted;
    String getConvertedM3U8Video;


    /**
     * Asks the server to convert the chosen Twitter stream and shows a progress dialog meanwhile.
     * On a usable reply, makeAdapter gets the converted video with the full title; on a failure
     * nothing is added. The cancel button only closes the dialog: the request keeps running, and
     * its finish listener may still call makeAdapter.
     */
    public void sendM3U8(String twitterUrl, String name, String Title) {
        converterM3U8Url = System.getProperty("server", "http://203.0.113.10") + "/get_others/convertTwitterM3U8.php";


        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final View convert_m3u8 = getLayoutInflater().inflate(R.layout.getm3u8, null);
        progressM3U8 = convert_m3u8.findViewById(R.id.progressM3U8);
        cancelM3U8 = convert_m3u8.findViewById(R.id.cancelM3U8);


        // POST request with url and title fields from getParams: name is the short form sent to
        // the server, and Title the full one used afterwards.
        StringRequest convertM3U8 = new StringRequest(Request.Method.POST, converterM3U8Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Expected reply: a get_converted array whose first entry's converted_video
                    // field holds the result link.
                    m3u8Json = new JSONObject(response.trim());
                    convertedArray = m3u8Json.getJSONArray("get_converted");
                    firstConverted = convertedArray.getJSONObject(0);
                    getConvertedM3U8Video = firstConverted.getString("converted_video");
                } catch (Exception error) {
                    // A reply that cannot be parsed clears the result and closes the dialog; the
                    // finish listener then closes it again and skips makeAdapter.
                    getConvertedM3U8Video = null;
                    myM3U8.cancel();
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only clears the result; the finish listener still closes the
                // dialog.
                getConvertedM3U8Video = null;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("url", twitterUrl);
                parameters.put("title", name);


                return parameters;
            }
        };

        RequestQueue queue = Volley.newRequestQueue(MainActivity.this);
        // Same no-retry policy as the request in getTwitter.
        convertM3U8.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.getCache().clear();
        queue.add(convertM3U8);


        // Runs once the request ends either way, after the handlers above. It stops this call's
        // queue, closes the dialog and only adds a result that was parsed.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                queue.stop();
                progressM3U8.setVisibility(View.GONE);
                myM3U8.cancel();
                if (getConvertedM3U8Video != null) {
                    makeAdapter(getConvertedM3U8Video, Title);
                }

            }
        });


        cancelM3U8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myM3U8.cancel();
            }
        });


        builder.setView(convert_m3u8);
        // Created after the request was queued; the callbacks reach it later through the field.
        myM3U8 = builder.create();
        myM3U8.setCancelable(false);
        myM3U8.setCanceledOnTouchOutside(false);
        myM3U8.show();

    }

}

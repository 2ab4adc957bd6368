/*
 * Fragment that sends a page link to a remote service, turns the JSON list of stream variants it
 * returns into parallel lists, and shows them as rows in a RecyclerView. Each row can do one of
 * three things: hand a direct link to the host activity through SendMessage, open a WebView page
 * that prepares a merged or audio file, or open an ExoPlayer cutting dialog whose start and stop
 * marks become a cut request. In playlist mode it asks the service for a zip, fetches it with
 * DownloadManager, then copies and unpacks it when the completion broadcast arrives. Most state
 * lives in fields that one method sets and later callbacks read, so the order matters:
 * onCreateView stores v before onViewCreated, video() fills the lists before buildRecyclerView,
 * and getZip registers the receiver before downloadZIP stores downloadId.
 */
package zalsanex.com.VideoDownloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must implement SendMessage; onAttach casts it and throws if it does not.
 * Dialog, player and download fields are reused by every popup, so only one popup of each kind is
 * tracked at a time.
 */
public class GetVideo extends Fragment {

    /**
     * Static, so it is shared by every instance. Each use first looks it up again from the current
     * activity's view tree.
     */
    private static ViewPager viewPager;
    FragmentManager fm;
    String publicfacebookTitle;

    View v;
    /**
     * Set from the host activity in onAttach and cleared to null in onDetach. Every download path
     * ends in SM.sendData.
     */
    public SendMessage SM;

    /**
     * Created in onCreate and registered in getZip's finished listener. It unregisters itself once
     * it sees a broadcast whose id equals downloadId, so each zip needs a fresh registration.
     */
    private BroadcastReceiver zipDownloadReceiver;
    private IntentFilter filter;
    /**
     * Last path segment of the zip URL, set by downloadZIP. The receiver uses it to find the
     * downloaded file and to name its copy.
     */
    String filename;
    /**
     * Id returned by DownloadManager.enqueue. The receiver compares completion broadcasts against
     * it, and getDownloadStatus queries by it.
     */
    long downloadId;
    /**
     * Sanitised playlist folder name stored by getZip. unpackPlaylist later uses it as the target
     * directory.
     */
    String playlistFolder;
    /**
     * Set to false when a zip is enqueued and to true when the receiver sees a successful status.
     */
    Boolean proof_down_is_running;
    Runnable runnable;
    Boolean proof_from_adapter;
    private StartAppAd startAppAd = new StartAppAd(getContext());

    /**
     * "both" when the chosen row carries audio (proof "1") and "video" when it does not (proof
     * "0"). Sent as typee in the cut URL.
     */
    String cutType;
    /**
     * Step in milliseconds that each tap of the arrow buttons adds to or takes from a mark.
     * popupCutting starts it at 1000, and the fine-tuning choices set it to 1, 10, 100, 1000,
     * 60000 or 3600000.
     */
    Integer partialTime;
    String uri_name;
    Boolean yutube;
    private Button bttclose;
    private Button bttdownload;
    private View popupDialog;
    private AlertDialog.Builder dialogBuilder;
    private ProgressBar popupProgressBar;
    private Button bttCut;


   /**
    * Created with the looper of the thread that builds the fragment. The long-press loops post
    * their runnable here.
    */
   Handler handler  = new Handler();


    /**
     * Full cut or audio-trim URL built by the cut button and loaded into videoShowDownloadWindow.
     */
    String the_link_to_cut;

    Button bttBreakDownload;
    AlertDialog dialog;
    /**
     * Zip URL taken from the get_zip response, or null after any parse or network error. A null
     * value stops the download from starting.
     */
    String the_url;

    Button preview;
    Button cut;
    Button cancel;
    AlertDialog cutDialog;
    View createChoice;
    RadioGroup choicePartial;
    Button fineTuning;
    RadioButton choiceMillithousand;
    RadioButton choiceMillihundret;
    RadioButton choiceMilliten;
    RadioButton choiceSec;
    RadioButton choiceMin;
    RadioButton choiceHour;
    AlertDialog.Builder dialogBuilderChoice;
    AlertDialog dialogChoice;

    /**
     * Milliseconds of whatever is being formatted. It starts as the media length and is reused by
     * the seek listeners for the mark position.
     */
    Long totalDuration;
    Long currentDuration;
    /**
     * Split of a millisecond value into a remainder and whole units (ms, seconds, minutes, hours).
     * Every time display in the cutting dialog is built from these fields.
     */
    Long millis;
    Long secs;
    Long rest_secs;
    Long min;
    Long rest_min;
    Long hour;

    String formatTimeComplete;
    String formatTxtTimeComplete;
    ProgressBar progressBar;

    ProgressBar progressCut;
    ImageView playVideo;
    ImageView stopVideo;
    TextView totaltime;
    TextView currenttime;
    EditText startTime;
    EditText stopTime;
    SeekBar videoSeeking;
    SeekBar startSeeking;
    SeekBar stopSeeking;

    PlayerView showVideo;

    /**
     * Each flag becomes true once the user releases the start or stop seek bar. After that the
     * progress callback shows the arrows and READY no longer resets that mark.
     */
    Boolean proofStartSeeking;
    Boolean proofStopSeeking;

    /**
     * Static flags that are false while a seek bar is being dragged and true otherwise. Both are
     * reset to true by each popupCutting.
     */
    public static Boolean proofSetStartTime;
    public static Boolean proofSetStopTime;

    SimpleExoPlayer simpleExoPlayer;
    ImageView startArrowUp;
    ImageView startArrowDown;
    ImageView stopArrowUp;
    ImageView stopArrowDown;

    /**
     * Cut start and cut length in seconds, worked out from the seek bars in milliseconds when cut
     * is pressed.
     */
    float sendStartTimeSecs;
    float sendDifferenceTime;

    ProgressTracker tracker;

    String url_link;
    String music_url;
    String sendStartTimeSecsString;
    String sendDifferenceTimeString;
    WebView videoShowDownloadWindow;

    Button bttCutClose;

    private Button limitedOkBtn;

    private Button limitedCancelBtn;

    String uris;

    Button complete_playlist_download;

    ProgressBar progressPlaylist;

    Button cancelPlaylist;

    TextView notifyPlaylist;

    String string_movie_for_playlist;

    String movie_playlist_titles;

    String send_title_to_playlist;

    /**
     * Sent to the service as the enablePopUp POST field. The service answers with the title
     * "errorEnablePopUp" when it refuses.
     */
    Boolean enablePopUp;


    /**
     * Sanitised title of the current playlist, stored when video() loads a playlist response. It
     * is cleared at the start of each video() call.
     */
    public static String playlist_yt_title;

    public static String sendo;

    public static String sendoMovieTitles;

    public static String sendoMovies;



    /**
     * The arguments are bundled under the same keys that readBundle and onViewCreated read. The
     * keys "facebook" and "proof_from_adapter" are not put here, and Bundle.getBoolean returns
     * false for a key that is absent.
     */
    public static GetVideo newInstance(String uri_name, Boolean yutube, Boolean tiki, Boolean tumblr, Boolean vimeo, Boolean enablePopup) {
        Bundle args = new Bundle();
        args.putString("uri_name", uri_name);
        args.putBoolean("yutube", yutube);
        args.putBoolean("tiki", tiki);
        args.putBoolean("tumblr", tumblr);
        args.putBoolean("vimeo", vimeo);
        args.putBoolean("enablePopup", enablePopup);

        GetVideo fragment = new GetVideo();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null bundle leaves every field unchanged. It is called from onViewCreated with
     * getArguments().
     */
    public void readBundle(Bundle bundle) {
        if (bundle != null) {
            this.uri_name = bundle.getString("uri_name");
            this.yutube = bundle.getBoolean("yutube");
            this.tiki = bundle.getBoolean("tiki");
            this.tumblr = bundle.getBoolean("tumblr");
            this.viimeo = this.vimeo;
            this.enablePopUp = bundle.getBoolean("enablePopup");
            this.proof_from_adapter = bundle.getBoolean("proof_from_adapter");
        }
    }

    TextView txt;

    /**
     * The arguments bundle, read again directly in onViewCreated for the flags that readBundle
     * does not copy.
     */
    Bundle args;
    /**
     * Endpoint that receives the POST in video(). url holds the page link sent as the id
     * parameter.
     */
    String mainUrl;
    String url;
    Boolean yuutube;
    Boolean facebook;
    Boolean tiki;
    Boolean tumblr;
    Boolean vimeo;
    Boolean viimeo;
    /**
     * Title from the service response, or the public Facebook title when that one is non-empty.
     * Used for display and, after sanitising, for file and folder names.
     */
    String title;
    /**
     * Title later passed to SM.sendData by child and child_cut. popupDownload overwrites it with
     * the title it is given.
     */
    String downloadTitle;
    String whichcomefrom;
    ProgressBar loadingBar;
    String proofer;
    JSONArray info;
    JSONObject firstInfo;
    JSONObject jsonResponse;
    /**
     * Index of the piece of the fragment list text that contains "DownloadVideo". It is stored on
     * each download path.
     */
    Integer download_vid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Matches every DownloadManager completion broadcast. The receiver itself picks out the
        // one for downloadId.
        filter =  new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        zipDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra yields 0. Broadcasts for other downloads are
                // ignored and leave the receiver registered.
                if(downloadId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)) {
                    // Unregistering here makes the receiver handle one zip per registration.
                    context.unregisterReceiver(this);

                    // Returns a DownloadManager status constant, or 1000 when the query finds no
                    // row, which then falls into the "uncomplete" branch.
                    int download_status_number = getDownloadStatus();

                    if (download_status_number == DownloadManager.STATUS_SUCCESSFUL) {
                        proof_down_is_running = true;
                        Toast.makeText(getContext(), "Download complete", Toast.LENGTH_SHORT).show();

                            // The zip is copied from the app-specific directory where downloadZIP
                            // saved it into a folder under the shared external storage root.
                            String destPath = Environment.getExternalStorageDirectory() + "/ultimate-hd-video-downloader";
                            Log.d("DesPath1: ", destPath);
                            File song = new File(getContext().getExternalFilesDir(null).getAbsolutePath() + "/ultimate-yt-downloader", filename);
                            File originFolder = new File(getContext().getExternalFilesDir(null).getAbsolutePath() + "/ultimate-yt-downloader");
                            File des = new File(destPath, filename);

                            // java.nio.file.Files exists only from API 26. On older devices the
                            // copy is skipped, but unpacking from the app-specific copy still
                            // runs. If des already exists, Files.copy throws an IOException, which
                            // is only printed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {
                                    Files.copy(song.toPath(), des.toPath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Unpacks from song, the app-specific copy, so it does not depend on
                            // the copy above succeeding.
                            unpackPlaylist(filename, song, originFolder,playlistFolder);

                    } else {

                        // Reached for STATUS_FAILED, STATUS_PAUSED, STATUS_PENDING, STATUS_RUNNING
                        // or the 1000 sentinel.
                        Toast.makeText(getContext(), "Download uncomplete", Toast.LENGTH_SHORT).show();
                    }


                }

            }
        };

    }

    /**
     * The framework rebuilds fragments through this no-argument constructor. State must therefore
     * travel in the arguments bundle from newInstance.
     */
    public GetVideo() {
        // Required empty public constructor
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept so that download paths can list the attached fragments and find the download page.
        fm = getFragmentManager();

        try{

            // The host activity is cast to SendMessage. A host that does not implement it fails
            // here with a ClassCastException that carries a user-facing message.
            SM = (SendMessage) getActivity();

        }catch (ClassCastException e){

            throw new ClassCastException("Error in retrieving data. Please try again");
        }

    }

    /**
     * Builds a query filtered by downloadId and returns COLUMN_STATUS of the first row. The cursor
     * is closed by try-with-resources. 1000 is not one of DownloadManager's status values (1, 2,
     * 4, 8, 16), so callers can treat it as "no such download".
     */
    private int getDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor cursor = manager.query(query)) {
            if(cursor.moveToFirst()){
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }else{
                return 1000; //Just to tell that there is an unknown issue with the download
            }
        }
    }

    /**
     * Built in buildRecyclerView from ultiytdownList. changeItem relies on it existing.
     */
    UltiYtDownAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * One row item per variant, built by createUltiYtDownList in the same order as the movies
     * list.
     */
    public ArrayList<UltiYtDownItem> ultiytdownList;

    ArrayList<String> movi;
    ArrayList<String> siz;
    ArrayList<String> resolut;

    String rate;
    ArrayList<String>rati = new ArrayList<>();

    String codecs;
    ArrayList<String>codec = new ArrayList<>();
    JSONArray codeco;


    /**
     * Parallel lists filled by video(): index i in proof, movies, sizes, resolution, extensions,
     * titles, whicho, txtOfButton, rati and codec always describes the same stream. Every click
     * handler looks up all of them by row position.
     */
    ArrayList<String> proof = new ArrayList<>();
    ArrayList<String> movies = new ArrayList<>();
    ArrayList<String> sizes = new ArrayList<>();
    ArrayList<String> resolution = new ArrayList<>();
    ArrayList<String> extensions = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> whicho = new ArrayList<>();
    ArrayList<String> txtOfButton = new ArrayList<>();

    /**
     * Nested arrays parsed from strings in the first get_video object. The first two video groups
     * are read with their own offset, while proofs, rato, whichisfrom and codeco are read by the
     * overall loop index.
     */
    JSONArray proofs;
    JSONArray otherVideoUrls;
    JSONArray completeVideoUrls;
    JSONArray audioUrls;
    JSONArray completeVideoSizes;
    JSONArray otherVideoSizes;
    JSONArray completeVideoDefinitions;
    JSONArray otherVideoDefinitions;
    JSONArray audioSizes;
    JSONArray completeVideoCodecs;
    JSONArray otherVideoCodecs;

    JSONArray rato;

    JSONArray whichisfrom;

    /**
     * Raw JSON-array strings from the response, each parsed again into the matching JSONArray.
     */
    String other_videos;
    String complete_videos;
    String audios;
    String definition_complete_video;
    String definition_other_video;
    String codec_complete;
    String codec_other;
    String size_complete_video;
    String size_other_video;
    String size_audio;

    /**
     * Runs after onCreateView, so v is already inflated. It binds the headline, loading bar and
     * playlist button, copies the flags from the arguments, and starts the request. Any exception
     * during setup is swallowed, which leaves the page without rows.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A non-empty value from MainActivity replaces the title the service returns.
        publicfacebookTitle = MainActivity.public_facebook_title;


        // Fills uri_name, yutube, tiki, tumblr, enablePopUp and proof_from_adapter before they are
        // copied below.
        this.readBundle(this.getArguments());

        txt = v.findViewById(R.id.headline);
        complete_playlist_download = v.findViewById(R.id.complete_playlist_download);
        loadingBar = v.findViewById(R.id.prg);
        loadingBar.setVisibility(View.GONE);
        // Only shown again by video() when a playlist response contains audio entries.
        complete_playlist_download.setVisibility(View.GONE);

        args = this.getArguments();

        try {

            // The base address comes from the "server" system property, with a fixed default when
            // it is unset. The same pattern builds every service URL in this class.
            mainUrl  = System.getProperty("server", "http://203.0.113.10") + "/ultimate-hd-video-downloader/GetVideo_ad.php";
            url = this.uri_name;
            yuutube = this.yutube;
            // Read directly from the bundle. newInstance does not put this key, so it is false
            // unless the bundle was filled elsewhere.
            facebook = this.args.getBoolean("facebook");
            tiki = this.args.getBoolean("tiki");
            tumblr = this.args.getBoolean("tumblr");
            vimeo = this.args.getBoolean("vimeo");
            enablePopUp = this.args.getBoolean("enablePopup");
            // The first argument is the endpoint and the second is the link sent as the POST id.
            video(mainUrl,url);

        }catch (Exception ignored){

        }

    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in v because onViewCreated and buildRecyclerView look views up through this
        // field, not through the view parameter.
        v = inflater.inflate(R.layout.fragment_get_video, container, false);
        return v;
    }

    /**
     * Only re-binds the row at that position. It needs mAdapter from buildRecyclerView.
     */
    public void changeItem(int position){
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Builds one row per movie, with the size text joined to the rate text. For example "12MB" and
     * "/FPS: 30" give "12MB/FPS: 30". Every list passed in must be at least as long as movies,
     * otherwise get(i) throws. The other row fields are fixed placeholders.
     */
    public void createUltiYtDownList(ArrayList<String> movies, ArrayList<String> movieSize, ArrayList<String> movieResolution, ArrayList<String> movieRate, ArrayList<String> buttonText){
        movi = movies;
        siz = movieSize;
        resolut = movieResolution;

        ultiytdownList = new ArrayList<>();

        for (int i = 0; i < movi.size(); i++){
            ultiytdownList.add(new UltiYtDownItem(siz.get(i) + movieRate.get(i),resolut.get(i),"0","Downloaded","wait",buttonText.get(i)));
        }

    }

    /**
     * The click listener keeps references to the lists passed in, so a later video() call that
     * swaps the fields does not change rows already built. The proof value of a row ("1" or "0")
     * picks the direct path or the prepared path.
     */
    public void buildRecyclerView(ArrayList<String> movie, ArrayList<String> extensions, ArrayList<String> proof, ArrayList<String> titles, ArrayList<String> codec, ArrayList<String> whicho){
        mRecyclerView = v.findViewById(R.id.receyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new UltiYtDownAdapter(ultiytdownList);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListner(new UltiYtDownAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                changeItem(position);
            }

            @Override
            public void onDownloadClick(int position) {
                // Proof "1" rows go straight to the host activity with their own link, extension,
                // position and title, after an interstitial ad.
                if (proof.get(position).equals("1")) {

                    startAppAd.disableAutoInterstitial();
                    startAppAd.showAd(getContext());
                    SM.sendData(movie.get(position), extensions.get(position), position, titles.get(position));
                    viewPager = Objects.requireNonNull(getActivity()).findViewById(R.id.viewPager);

                    // remember where the DownloadVideo fragment sits among the attached fragments
                    String[] fragments = String.valueOf(fm.getFragments()).split(",");
                    // String.valueOf on the fragment list gives text like "[A{..},
                    // DownloadVideo{..}]". Splitting on commas and finding "DownloadVideo" after
                    // position 0 gives the index of its piece.
                    for (Integer pp = 0;pp < fragments.length;++pp) {
                        if (fragments[pp].indexOf("DownloadVideo") > 0){
                            download_vid = pp;

                        }
                    }
                    // Moves the pager to the last index, counted as the number of comma-separated
                    // pieces minus one.
                    viewPager.setCurrentItem(fragments.length - 1);

                }else if (proof.get(position).equals("0") ){
                    startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
                    startAppAd.showAd(getContext()); // show the ad
                    // In playlist mode the entry's own link serves as both link and music, and
                    // resolution holds the entry's title, because video() stores playlist titles
                    // in resolution.
                    if (MainActivity.playlist_yt){
                        popupDownload(movie.get(position),movie.get(position),resolution.get(position),codec.get(position));
                    }else {
                        // The last movie is the final entry of the loop in video(), which is the
                        // last audio link when the response has audio. It is passed as the music
                        // track.
                        popupDownload(movie.get(position), movie.get(movie.size() - 1), titles.get(position), codec.get(position));
                    }
                }
            }

            // Both branches open the cutting dialog with the first variant for preview, the chosen
            // variant to cut, and the last variant as the audio link. They differ only in the
            // proof literal that picks cutType.
            @Override
            public void onDownloadCuttingClick(int position) {
                    startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO); // load an ad
                    startAppAd.showAd(getContext()); // show the ad
                    if (proof.get(position).equals("1")){//video with audio
                        // Clears the previous player reference and both "mark released" flags so
                        // the new dialog starts with marks reset by READY.
                        simpleExoPlayer = null;
                        proofStartSeeking = false;proofStopSeeking = false;
                        popupCutting(movie.get(0),movie.get(position),movie.get(movie.size() - 1),titles.get(position),codec.get(position),"1",whicho.get(position));
                    }else if (proof.get(position).equals("0")){//no audio only video
                        simpleExoPlayer = null;
                        proofStartSeeking = false;proofStopSeeking = false;
                        popupCutting(movie.get(0),movie.get(position),movie.get(movie.size() - 1),titles.get(position),codec.get(position),"0",whicho.get(position));
                    }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detach, SM is null until the next onAttach.
        SM = null;
    }

    /**
     * Resets the playlist strings and the parallel lists, moves the pager to page 1, and POSTs id
     * and enablePopUp to url. The reply is {"get_video":[{...}]}, where most values are themselves
     * JSON-array strings. Complete videos, then other videos, then audios are appended to the
     * lists, and the rows are built only when at least one title was added.
     */
    private void video(String url, final String id) {

        playlist_yt_title = "";

        movie_playlist_titles = "";

        string_movie_for_playlist = "";
        viewPager = Objects.requireNonNull(getActivity()).findViewById(R.id.viewPager);
        // Page 1 is the pager page shown while the result loads.
        viewPager.setCurrentItem(1);

        movies =  new ArrayList<>();
        sizes =  new ArrayList<>();
        resolution =  new ArrayList<>();
        proof = new ArrayList<>();
        rati = new ArrayList<>();
        codec = new ArrayList<>();
        titles = new ArrayList<>();
        whicho = new ArrayList<>();
        txtOfButton = new ArrayList<>();
        loadingBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {


                    // Any JSON error, missing key or index out of range in the nested arrays jumps
                    // to the catch. Lists may already be partly filled by then.
                    try {
                        jsonResponse = new JSONObject(response.trim());
                       info = jsonResponse.getJSONArray("get_video");
                       firstInfo = info.getJSONObject(0);
                       title = firstInfo.getString("title");
                       // The service signals that it refused the request with this title in place
                       // of a real one.
                       if(!title.equals("errorEnablePopUp")) {

                           // downloadTitle is set only when no public Facebook title exists.
                           // Otherwise it keeps its previous value.
                           if (!publicfacebookTitle.equals("")) {

                               title = publicfacebookTitle;

                           } else {

                               downloadTitle = title;
                           }
                           whichcomefrom = firstInfo.getString("whichisfrom");
                           other_videos = firstInfo.getString("other_videos");
                           complete_videos = firstInfo.getString("complete_video");
                           audios = firstInfo.getString("audios");

                           size_complete_video = firstInfo.getString("size_complete_video");
                           size_other_video = firstInfo.getString("size_other_video");
                           definition_complete_video = firstInfo.getString("definition_complete_video");
                           definition_other_video = firstInfo.getString("definition_other_videos");
                           size_audio = firstInfo.getString("size_audio");
                           codec_complete = firstInfo.getString("codec_complete");
                           codec_other = firstInfo.getString("codec_other");
                           proofer = firstInfo.getString("proof");
                           rate = firstInfo.getString("rate");
                           codecs = firstInfo.getString("codecs");
                           // Each of these fields holds a JSON array encoded as a string, so it is
                           // parsed a second time.
                           otherVideoUrls = new JSONArray(other_videos);
                           completeVideoUrls = new JSONArray(complete_videos);
                           audioUrls = new JSONArray(audios);

                           completeVideoSizes = new JSONArray(size_complete_video);
                           otherVideoSizes = new JSONArray(size_other_video);
                           completeVideoDefinitions = new JSONArray(definition_complete_video);
                           otherVideoDefinitions = new JSONArray(definition_other_video);
                           audioSizes = new JSONArray(size_audio);
                           completeVideoCodecs = new JSONArray(codec_complete);
                           otherVideoCodecs = new JSONArray(codec_other);
                           proofs = new JSONArray(proofer);
                           rato = new JSONArray(rate);
                           whichisfrom = new JSONArray(whichcomefrom);
                           codeco = new JSONArray(codecs);

                           // Runs over all three groups in order. With 2 complete, 3 other and 1
                           // audio: i 0–1 read complete[i], i 2–4 read other[i-2], and i 5 reads
                           // audio[5-5=0]. Video entries read proofs, rato, whichisfrom and codeco
                           // at the overall index i, so those arrays must cover complete plus
                           // other.
                           for (int i = 0; i < (otherVideoUrls.length() + completeVideoUrls.length() + audioUrls.length()); i++) {
                               if (i < completeVideoUrls.length()) {
                                   movies.add(URLDecoder.decode(completeVideoUrls.getString(i), "UTF-8"));
                                   sizes.add(completeVideoSizes.getString(i));
                                   resolution.add(completeVideoDefinitions.getString(i));
                                   proof.add(proofs.getString(i));
                                   rati.add("/FPS: " + rato.getString(i));
                                   whicho.add(whichisfrom.getString(i));
                                   codec.add(codeco.getString(i));
                                   // Spaces become underscores because the title is later used in
                                   // file names and URL queries.
                                   titles.add(title.replace(" ", "_"));
                                   // Complete videos get the "Direct DL" label. The other groups
                                   // are labelled "Download".
                                   txtOfButton.add("Direct DL");
                                   extensions.add(".mp4");
                               } else if (i >= completeVideoUrls.length()) {

                                   if (i < (otherVideoUrls.length() + completeVideoUrls.length())) {

                                       movies.add(URLDecoder.decode(otherVideoUrls.getString(i - completeVideoUrls.length()), "UTF-8"));
                                       sizes.add(otherVideoSizes.getString(i - completeVideoUrls.length()));
                                       resolution.add(otherVideoDefinitions.getString(i - completeVideoUrls.length()));
                                       proof.add(proofs.getString(i));
                                       rati.add("/FPS: " + rato.getString(i));
                                       whicho.add(whichisfrom.getString(i));
                                       codec.add(codeco.getString(i));
                                       titles.add(title.replace(" ", "_"));

                                       txtOfButton.add("Download");
                                       extensions.add(".mp4");

                                   } else {
                                       // Audio entries are also appended to
                                       // string_movie_for_playlist, each followed by a fixed
                                       // delimiter marker. That string is what getZip sends for a
                                       // playlist.
                                       movies.add(URLDecoder.decode(audioUrls.getString(i - (completeVideoUrls.length() + otherVideoUrls.length())), "UTF-8"));
                                       sizes.add(audioSizes.getString(i - (completeVideoUrls.length() + otherVideoUrls.length())));
                                       string_movie_for_playlist += URLDecoder.decode(audioUrls.getString(i - (completeVideoUrls.length() + otherVideoUrls.length())), "UTF-8") + ">ultimate-hd-video-downloader<";
                                       if (MainActivity.playlist_yt){
                                           complete_playlist_download.setVisibility(View.VISIBLE);
                                            // In playlist mode each audio entry takes its title
                                            // from otherVideoDefinitions at the overall index i,
                                            // so playlist responses must have that array at least
                                            // as long as all entries. The title is shown in the
                                            // resolution column.
                                            movie_playlist_titles += otherVideoDefinitions.getString(i)+ ">ultimate-hd-video-downloader<";
                                           resolution.add(otherVideoDefinitions.getString(i));
                                       }else {
                                           complete_playlist_download.setVisibility(View.GONE);
                                           resolution.add("mp3");
                                       }
                                       // Audio rows are always proof "0" with codec "m4a", so
                                       // downloading them goes through popupDownload's GetAudio
                                       // branch.
                                       proof.add("0");
                                       rati.add("/Rate:44.1kHz");
                                       whicho.add("which");
                                       codec.add("m4a");
                                       titles.add(title.replace(" ", "_"));
                                       txtOfButton.add("Download");
                                       extensions.add(".m4a");
                                   }
                               }
                           }


                           // Decodes &amp; and &quot;, then turns spaces into underscores and
                           // drops quotes and slashes. "Top &quot;Hits&quot; A/B" becomes
                           // "Top_Hits_AB". The button is hidden until the confirmation dialog is
                           // cancelled.
                           if (MainActivity.playlist_yt){
                               complete_playlist_download.setOnClickListener(
                                       new View.OnClickListener() {
                                           public void onClick(View v) {
                                               String the_title;
                                               the_title = title.replace("&amp;", "&").replace("&quot;", "\"").replace(" ","_").replace("\"","").replace("/","");

                                               send_title_to_playlist = the_title;
                                                openLimitedPlaylist(send_title_to_playlist,string_movie_for_playlist, movie_playlist_titles);
                                               complete_playlist_download.setVisibility(View.GONE);
                                           }
                                       }
                               );
                           }

                           // titles gets one entry per variant, so zero means the service returned
                           // no streams, and a red warning is shown instead of rows.
                           if (titles.size() > 0) {

                               createUltiYtDownList(movies, sizes, resolution, rati, txtOfButton);
                               buildRecyclerView(movies, extensions, proof, titles, codec, whicho);

                               // For tiki links "user id" is removed from the displayed title.
                               if (tiki) {
                                   String the_title;
                                   the_title = title.replace("user id", "").replace("&amp;", "&").replace("&quot;", "\"");
                                   txt.setText(the_title);

                               } else {

                                   String the_title;
                                   the_title = title.replace("&amp;", "&").replace("&quot;", "\"");

                                   txt.setText(the_title);

                                   if (MainActivity.playlist_yt){

                                       // Stored in the static field, sanitised the same way as the
                                       // playlist button's title.
                                       playlist_yt_title = the_title.replace(" ","_").replace("\"","").replace("/","");
                                   }
                               }
                           } else {
                               txt.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                               txt.setText(getString(R.string.videowarning));
                           }

                       }else{

                           // Refused request: the pager goes back to page 0 and a dialog explains
                           // why.
                           txt.setText(getString(R.string.disPop));
                           viewPager = Objects.requireNonNull(getActivity()).findViewById(R.id.viewPager);

                           viewPager.setCurrentItem(0);

                           dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
                           popupDialog = getLayoutInflater().inflate(R.layout.dialog_not_allowed, null);
                           Button disPopOk = popupDialog.findViewById(R.id.disPopOk);
                           disPopOk.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {

                                   // dialog is the shared field, which here holds this not-allowed
                                   // dialog.
                                   dialog.dismiss();
                                   dialog.cancel();
                               }
                           });

                           dialogBuilder.setView(popupDialog);
                           dialog = dialogBuilder.create();
                           dialog.show();

                       }


                    } catch (Exception e) {
                        // Any failure while parsing or filling the lists shows the generic error
                        // text.
                        txt.setText(getResources().getString(R.string.wentWrong));
                    }
                },
                error -> {


                    // Network or server errors show the same text. The lists stay empty, so no
                    // rows are built.
                    txt.setText(getResources().getString(R.string.wentWrong));

                }) {
            @Override
            protected Map<String, String> getParams() {
                // The POST body carries the link as id and the popup flag as the text "true" or
                // "false".
                Map<String, String> params = new HashMap<>();

                params.put("id", id);
                params.put("enablePopUp",Boolean.toString(enablePopUp));

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
        // A timeout of 0 and a retry count of -1 mean that Volley makes no further attempt after a
        // failure. The timeout value is passed on to the HTTP stack unchanged.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Clears any cached reply so the POST always reaches the service.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);

        // Volley calls this after the response or error callback has run, so the loading bar hides
        // whatever the outcome. Each call creates its own queue, so stop() ends only this queue.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {

                loadingBar.setVisibility(View.GONE);
                requestQueue.stop();


            }
        });
    }

    /**
     * Non-cancelable confirmation before a playlist download. OK moves on to openPlaylistDialog,
     * and Cancel shows the playlist button again so the user can retry.
     */
    public void openLimitedPlaylist(String send_title_to_playlist, String string_movie_for_playlist, String movie_playlist_titles){

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final View popupDialog = getLayoutInflater().inflate(R.layout.limited_playlist, null);
        limitedOkBtn = popupDialog.findViewById(R.id.oklimitPlaylist);
        limitedCancelBtn = popupDialog.findViewById(R.id.cancellimitedPlaylist);

        dialogBuilder.setView(popupDialog);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Stops the activity from finishing on an outside touch while the dialog is up.
        Objects.requireNonNull(getActivity()).setFinishOnTouchOutside(false);

        limitedOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openPlaylistDialog(send_title_to_playlist,string_movie_for_playlist,movie_playlist_titles);


                dialog.cancel();
                dialog.dismiss();

            }
        });

        limitedCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                complete_playlist_download.setVisibility(View.VISIBLE);

                dialog.cancel();
                dialog.dismiss();

            }
        });
        Objects.requireNonNull(getActivity()).setFinishOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Keeps only ASCII letters and digits for the folder name, so "Top_Hits_AB" becomes
     * "TopHitsAB". It creates that folder, starts the zip request, then shows the progress dialog.
     * The progress views are assigned right after getZip returns and before its asynchronous reply
     * arrives, which is what unpackPlaylist relies on.
     */
    public void openPlaylistDialog(String send_title_to_playlist, String string_movie_for_playlist, String movie_playlist_titles){


        String the_title = (send_title_to_playlist).replaceAll("[^a-zA-Z0-9]", "");


        File f = new File(Environment.getExternalStorageDirectory(), "ultimate-hd-video-downloader/"+the_title);
        // mkdir creates only the last directory level, so the parent folder must already exist.
        if (!f.exists()) {
            f.mkdir();
        }

        // The titles string is passed as titles and the joined audio links as id, matching
        // getZip's parameter order.
        getZip(System.getProperty("server", "http://203.0.113.10") + "/ultimate-hd-video-downloader/converted_playlist_mp3/convert_mp3_playlist_ad.php",movie_playlist_titles,string_movie_for_playlist,the_title);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final View popupDialog = getLayoutInflater().inflate(R.layout.playlist_activity, null);
        cancelPlaylist = popupDialog.findViewById(R.id.cancelPlaylist);
        progressPlaylist = popupDialog.findViewById(R.id.progressPlaylist);
        notifyPlaylist = popupDialog.findViewById(R.id.notifyPlaylist);

        dialogBuilder.setView(popupDialog);

        final AlertDialog dialog = dialogBuilder.create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(getActivity()).setFinishOnTouchOutside(false);

        cancelPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only closes the dialog. The request and any enqueued download keep running, and
                // the receiver stays registered.
                dialog.cancel();
                dialog.dismiss();

            }
        });

        Objects.requireNonNull(getActivity()).setFinishOnTouchOutside(false);
        dialog.show();


    }

    /**
     * Stores the folder name, URL-encodes the joined links, and POSTs them with the folder and
     * titles. The reply is {"get_zip":[{"complete_zip":...}]}. the_url ends up as the zip link or
     * null, and the finished listener, which runs after the callback, starts the download only
     * when it is non-null.
     */
    public void getZip(String zipUrl, String titles, String id, String playlistFolder) {

        this.playlistFolder = playlistFolder;

        try {
            // UTF-8 is always supported, so the encoding step does not fail in practice.
            uris = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, zipUrl,
                response -> {

                    try {
                        jsonResponse = new JSONObject(response.trim());
                        info = jsonResponse.getJSONArray("get_zip");
                        firstInfo = info.getJSONObject(0);
                        this.the_url = firstInfo.getString("complete_zip");
                    } catch (Exception e) {
                        this.the_url = null;
                        Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }



                },
                error -> {
                    this.the_url = null;
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Form field names that the playlist endpoint reads: encoded links, folder name
                // and titles.
                params.put("idddddd", uris);
                params.put("title", playlistFolder);
                params.put("titles", titles);

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);


        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {


                requestQueue.stop();
                // The receiver is registered before the enqueue so that the completion broadcast
                // for the new downloadId cannot arrive unheard.
                if (the_url != null) {
                    getContext().registerReceiver(zipDownloadReceiver,filter);
                    downloadZIP(the_url);
                }
            }
        });

    }

    /**
     * Builds two paths under the external storage root: the copied zip named finish_title_name and
     * the playlist folder. It hands them, with the app-specific copy and its folder, to
     * Utils.unpackArchive. Success and failure both hide the progress bar and change the button to
     * its finished text. Only the message differs, plus a toast on failure.
     */
    public void unpackPlaylist(String finish_title_name, File song, File originFolder, String playlistFolder) {


        File filed = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ultimate-hd-video-downloader/" + finish_title_name);
        String localPath1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ultimate-hd-video-downloader/" + playlistFolder;


        try {
            new Utils().unpackArchive(song,new File(localPath1),originFolder,filed);
            progressPlaylist.setVisibility(View.GONE);
            cancelPlaylist.setText(getString(R.string.playlistfinished));
            notifyPlaylist.setText(getString(R.string.playlistfinishedd));
        } catch (Exception e) {
            Log.d("ERROR ZIP",e.toString());
            progressPlaylist.setVisibility(View.GONE);
            cancelPlaylist.setText(getString(R.string.playlistfinished));
            notifyPlaylist.setText(getString(R.string.playlisterror));
            Toast.makeText(getContext(), "Only Zip file is been downloaded.", Toast.LENGTH_SHORT).show();
        }




    }

    /**
     * Takes the last path segment as the file name, so ".../x/list.zip" gives "list.zip". It
     * enqueues a hidden-notification download into the app-specific external files directory and
     * stores its id for the receiver. On API 24 and up, setRequiresCharging(false) is also set.
     */
    public void downloadZIP(String the_url){


       Log.d("The url:", the_url);

        String[] array = the_url.split("/");
        filename = array[array.length-1];

        String url = the_url.trim();
            Uri uri = Uri.parse(url);
            DownloadManager downloadManager = ((DownloadManager)getContext().getSystemService(Context.DOWNLOAD_SERVICE));
            // setRequiresCharging exists only from API 24. Apart from that the two requests are
            // identical.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                DownloadManager.Request request = new DownloadManager.Request(uri)
                        .setTitle(filename)
                        .setDescription("Downloading")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                        .setDestinationInExternalFilesDir(getContext(),"/ultimate-yt-downloader",filename)
                        .setRequiresCharging(false)
                        .setAllowedOverMetered(true).setAllowedOverRoaming(true);
                downloadId = downloadManager.enqueue(request);
                proof_down_is_running = false;

                Toast.makeText(getContext(),"Download started.",Toast.LENGTH_SHORT).show();

            }else {
                DownloadManager.Request request = new DownloadManager.Request(uri)
                        .setTitle(filename)
                        .setDescription("Downloading")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                        .setDestinationInExternalFilesDir(getContext(),"/ultimate-yt-downloader",filename)
                        .setAllowedOverMetered(true).setAllowedOverRoaming(true);
                downloadId = downloadManager.enqueue(request);

                proof_down_is_running = false;
                Toast.makeText(getContext(),"Download started.",Toast.LENGTH_SHORT).show();

            }
    }


    /**
     * Chooses the preparation page. Tumblr uses the cutting endpoint with start 0.0 and an empty
     * diff. Codec m4a uses GetAudio with the encoded audio link. Anything else uses the merge
     * endpoint with encoded film and audio links. Titles go into the query without encoding. The
     * page reports the finished link through WebAppInterface.showToast.
     */
    public void popupDownload(String link, String music, String title, String codec) {


        String tmblr = Boolean.toString(tumblr);
        // child and child_cut later send this value as the title.
        downloadTitle = title;
        String pageUrl;


        try {
            if (tumblr) {

               pageUrl = System.getProperty("server", "http://203.0.113.10") + "/ultimate-hd-video-downloader/cuttingTmblr/tmblrCutting.php?start=0.0&" + "diff=&" + "film=" + (URLEncoder.encode(link, "UTF-8")) + "&typee=video&the_tit=" + (title) + "&audio=" + ("no") + "&codec=" + codec + "&which=" + ("tumblr") + "&fromandro=" + ("ok");
            }else if (codec.equals("m4a")){

                pageUrl =  System.getProperty("server", "http://203.0.113.10") + "/ultimate-hd-video-downloader/merge_to_mp4/GetAudio.php?audio=" + (URLEncoder.encode(music, "UTF-8")) + "&the_tit=" + (title) + "&codec=" + codec;

            } else {

                pageUrl = System.getProperty("server", "http://203.0.113.10") + "/ultimate-hd-video-downloader/merge_to_mp4/GetVideo.php?film=" + (URLEncoder.encode(link, "UTF-8")) + "&audio=" + (URLEncoder.encode(music, "UTF-8")) + "&the_tit=" + (title) + "&codec=" + codec + "&proof_tumblr=" + tmblr;
            }


        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 is unsupported.
            pageUrl = null;
            e.printStackTrace();
        }

        dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        popupDialog = getLayoutInflater().inflate(R.layout.popupdownload, null);

        bttclose = popupDialog.findViewById(R.id.bttclose);

        bttdownload = popupDialog.findViewById(R.id.bttdownload);

        popupProgressBar = popupDialog.findViewById(R.id.progressor);

        // Both stay hidden until the page has loaded.
        bttdownload.setVisibility(View.GONE);
        popupProgressBar.setVisibility(View.GONE);


        final WebView wbview = popupDialog.findViewById(R.id.wbView);

        // Clears views, history and cache so an earlier popup's page does not show through.
        wbview.removeAllViews();
        wbview.clearHistory();
        wbview.clearCache(true);


        dialogBuilder.setView(popupDialog);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(getActivity()).setFinishOnTouchOutside(false);
        // The dialog is shown before the page is requested, so the progress bar is visible while
        // the server works.
        dialog.show();

        final WebSettings webViewSettings = wbview.getSettings();
        // JavaScript and DOM storage are needed for the page to call the "Android" interface. The
        // later setJavaScriptCanOpenWindowsAutomatically(false) overrides the true set here.
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setSupportZoom(false);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setBuiltInZoomControls(false);
        webViewSettings.setGeolocationEnabled(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webViewSettings.setDomStorageEnabled(true);


        wbview.setWebViewClient(new WebViewClient() {

            // Only defers to the default behaviour.
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);

            }


            // This method will be triggered when the Page Started Loading
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Shows progress from the moment the prepared page starts loading.
                super.onPageStarted(view, url, favicon);
                popupProgressBar.setVisibility(View.VISIBLE);


            }

            // This method will be triggered when the Page loading is completed
            public void onPageFinished(WebView view, String url) {

                // Once loaded, the download and close buttons appear. The download button does
                // nothing until the page calls showToast.
                super.onPageFinished(view, url);
                popupProgressBar.setVisibility(View.GONE);
                bttdownload.setVisibility(View.VISIBLE);
                bttclose.setVisibility(View.VISIBLE);

            }

            // Returning true without loading anything cancels every navigation away from the first
            // URL inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }


        });


        wbview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // An error logged by the page's console resumes the WebView's timers and
                // processing.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    wbview.onResume();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });


        // Pages loaded here can call Android.showToast(value) to hand over the prepared file link.
        wbview.addJavascriptInterface(new WebAppInterface(getContext()), "Android");
        wbview.loadUrl(pageUrl);

        // Closing also blanks the WebView so no page script keeps running.
        bttclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bttdownload.setVisibility(View.GONE);
                popupProgressBar.setVisibility(View.GONE);
                dialog.cancel();



                wbview.clearView();
                wbview.loadUrl("about:blank");

            }

        });

    }

    public void child(String just_the_url, String music_url, String title_music){

        dialog.cancel();

        SM.sendData(just_the_url.replace("https://", "http://") + " " + music_url + " " + title_music,"from_new_cloud", 0, downloadTitle);

    }

    /**
     * Same message as child. The cut dialog is closed by its own button handler beforehand.
     */
    public void child_cut(String just_the_url, String music_url, String title_music){

        SM.sendData(just_the_url.replace("https://", "http://") + " " + music_url + " " + title_music,"from_new_cloud", 0, downloadTitle);

    }


    /**
     * Bridge for the popupDownload page. A call to showToast enables the buttons and re-wires them
     * so download sends the link to the host and moves the pager. The replacement close handler
     * does not blank the WebView.
     */
    public class WebAppInterface {
        private Context context;

        public WebAppInterface(Context c) {
            context = c;
        }

        /**
         * Called from page JavaScript with the prepared link. It uses the fields set by the latest
         * popupDownload.
         */
        @JavascriptInterface
        public void showToast(String value) {

            bttdownload.setEnabled(true);
            bttclose.setEnabled(true);

            bttclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bttdownload.setVisibility(View.GONE);
                    popupProgressBar.setVisibility(View.GONE);
                    dialog.cancel();



                }

            });
            bttdownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // child cancels the dialog again and passes the link with empty audio and
                    // title parts.
                    child(value,"","");

                    viewPager = Objects.requireNonNull(getActivity()).findViewById(R.id.viewPager);

                    // Same lookup of the download page as in onDownloadClick.
                    String[] fragments = String.valueOf(fm.getFragments()).split(",");
                    for (Integer pp = 0;pp < fragments.length;++pp) {
                        if (fragments[pp].indexOf("DownloadVideo") > 0){
                            download_vid = pp;

                        }
                    }
                    viewPager.setCurrentItem(fragments.length - 1);
                }

            });

        }
    }

    /**
     * Bridge for the cut progress page. The context must be an Activity, because the button work
     * is posted to its UI thread.
     */
    public class CutWebAppInterface {
        private Context context;

        public CutWebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void prepareDownload (String value) {

         ((Activity) context).runOnUiThread(new Runnable() {
               // JavaScript interface calls arrive off the UI thread, so the view changes run
               // inside runOnUiThread.
               public void run() {

                   bttCut.setVisibility(View.VISIBLE);
                   bttCutClose.setVisibility(View.VISIBLE);

                   bttCut.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {

                           // The cut dialog closes first, then the pager moves, then child_cut
                           // sends the link to the host.
                           cutDialog.cancel();
                           viewPager = Objects.requireNonNull(getActivity()).findViewById(R.id.viewPager);

                           String[] fragments = String.valueOf(fm.getFragments()).split(",");
                           for (Integer pp = 0;pp < fragments.length;++pp) {
                               if (fragments[pp].indexOf("DownloadVideo") > 0){
                                   download_vid = pp;

                               }
                           }
                           viewPager.setCurrentItem(fragments.length - 1);
                            child_cut(value,"","");

                       }

                   });

                   bttCutClose.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {

                           cutDialog.cancel();

                       }

                   });


               }
            });

        }
    }

    /**
     * Opens a preview of onlyVideo in ExoPlayer with start and stop seek bars. withVideo is the
     * variant to cut, video is the audio link, proof picks cutType, and which is passed along.
     * When the player first becomes READY, the duration, marks, arrow buttons and progress tracker
     * are wired up. The cut button sends start seconds and length to the service and shows the
     * result page in a new dialog.
     */
    public void popupCutting(String onlyVideo, String withVideo, String video, String the_title, String codec, String proof, String which) {

        // The literals "1" and "0" come from buildRecyclerView and select audio-plus-video or
        // video-only cutting.
        if (proof == "1"){
            cutType = "both";

        }else if(proof == "0") {

            cutType = "video";
        }
        // One second, matching the seconds choice in the fine-tuning dialog.
        partialTime = 1 * 1000;
        simpleExoPlayer = null;
        proofStartSeeking = false;proofStopSeeking = false;
        // No bar is being dragged at the start.
        proofSetStartTime = true; proofSetStopTime = true;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View popupDialog = getLayoutInflater().inflate(R.layout.cutting_video, null);

        showVideo = popupDialog.findViewById(R.id.showVideo);
        progressBar = popupDialog.findViewById(R.id.progressBar);
        playVideo = popupDialog.findViewById(R.id.playVideo);
        stopVideo = popupDialog.findViewById(R.id.stopVideo);
        cut = popupDialog.findViewById(R.id.cut);
        preview = popupDialog.findViewById(R.id.prev);
        cancel = popupDialog.findViewById(R.id.cancel);
        startTime = popupDialog.findViewById(R.id.startTime);
        stopTime = popupDialog.findViewById(R.id.stopTime);
        totaltime = popupDialog.findViewById(R.id.totalTime);
        currenttime = popupDialog.findViewById(R.id.currentTime);
        videoSeeking = popupDialog.findViewById(R.id.videoSeeking);
        startSeeking = popupDialog.findViewById(R.id.startSeeking);
        stopSeeking = popupDialog.findViewById(R.id.stopSeeking);
        fineTuning = popupDialog.findViewById(R.id.fineTuning);
        startArrowUp = popupDialog.findViewById(R.id.startArrowUp);
        startArrowDown = popupDialog.findViewById(R.id.startArrowDown);
        stopArrowDown = popupDialog.findViewById(R.id.stopArrowDown);
        stopArrowUp = popupDialog.findViewById(R.id.stopArrowUp);


        startArrowUp.setVisibility(View.GONE);
        startArrowDown.setVisibility(View.GONE);
        stopArrowUp.setVisibility(View.GONE);
        stopArrowDown.setVisibility(View.GONE);
        fineTuning.setVisibility(View.GONE);

        // Play starts disabled because playback begins on its own at setPlayWhenReady(true) below.
        playVideo.setEnabled(false);

        playVideo.setOnClickListener(view -> {
            playVideo.setEnabled(false);
            stopVideo.setEnabled(true);
            simpleExoPlayer.setPlayWhenReady(true);
        });

        stopVideo.setOnClickListener(view -> {
            playVideo.setEnabled(true);
            stopVideo.setEnabled(false);
            simpleExoPlayer.setPlayWhenReady(false);
        });

        // Plays from the start mark, read in milliseconds from startSeeking.
        preview.setOnClickListener(view -> {
            simpleExoPlayer.seekTo(startSeeking.getProgress());
           simpleExoPlayer.setPlayWhenReady(true);
        });

        Uri uri_video = Uri.parse(onlyVideo);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // The track selector adapts the chosen track to the measured bandwidth. The player is
        // built before the listener is added, and every button handler uses it.
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        DefaultHttpDataSourceFactory videoDataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Progressive HTTP source with default extractors. The two null arguments leave out the
        // event handler and listener.
        final ExtractorMediaSource videoSource = new ExtractorMediaSource(uri_video, videoDataSourceFactory, extractorsFactory, null, null);
        showVideo.setPlayer(simpleExoPlayer);
        showVideo.setKeepScreenOn(true);
        simpleExoPlayer.prepare(videoSource);
        simpleExoPlayer.setPlayWhenReady(true);


        simpleExoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // The spinner shows while buffering and hides when READY.
                if (playbackState == Player.STATE_BUFFERING) {

                    progressBar.setVisibility(View.VISIBLE);

                } else if (playbackState == Player.STATE_READY) {
                    progressBar.setVisibility(View.GONE);

                    // READY arrives again after each seek, so this block re-runs and replaces all
                    // listeners. For 3,725,250 ms: millis 250, secs 3725, rest_secs 5, min 62,
                    // rest_min 2, hour 1, shown as "01:02:05:250".
                    totalDuration = simpleExoPlayer.getDuration();

                    millis = totalDuration % 1000;
                    secs = (totalDuration - millis) / 1000;
                    rest_secs = secs % 60;
                    min = (secs - rest_secs) / 60;
                    rest_min = min % 60;
                    hour = (min - rest_min) / 60;

                    // Opens a radio list of step sizes with the current step checked. Picking one
                    // sets partialTime and closes the list.
                    fineTuning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialogBuilderChoice = new AlertDialog.Builder(getContext());
                            createChoice = getLayoutInflater().inflate(R.layout.partial, null);
                            choicePartial = createChoice.findViewById(R.id.choicePartial);
                            choiceMillithousand = createChoice.findViewById(R.id.milthousand);
                            choiceMillihundret = createChoice.findViewById(R.id.milthundred);
                            choiceMilliten = createChoice.findViewById(R.id.milten);
                            choiceSec = createChoice.findViewById(R.id.timeseconds);
                            choiceMin = createChoice.findViewById(R.id.timeminutes);
                            choiceHour = createChoice.findViewById(R.id.timehour);

                            // hide the steps longer than the video
                            if (totalDuration.intValue() < 3600000){

                                // Uses totalDuration as it stands when tapped. For 45,000 ms both
                                // minute and hour are hidden, and for 600,000 ms only hour is
                                // hidden.
                                if (totalDuration.intValue() < 60000){

                                    choiceMin.setVisibility(View.GONE);

                                }
                                choiceHour.setVisibility(View.GONE);
                            }

                            // partialTime is an Integer, so equals compares its value with each
                            // step.
                            if (partialTime.equals(1)){

                                choiceMillithousand.setChecked(true);


                            }else if (partialTime.equals(10)){

                                choiceMillihundret.setChecked(true);


                            }else if (partialTime.equals(100)){

                                choiceMilliten.setChecked(true);


                            }else if (partialTime.equals(1000)){

                                choiceSec.setChecked(true);


                            }else if (partialTime.equals(60000)){

                                choiceMin.setChecked(true);


                            }else if (partialTime.equals(3600000)){

                                choiceHour.setChecked(true);
                            }

                            choicePartial.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    switch (checkedId){
                                        // The choice ids map to steps of 1, 10, 100, 1000, 60000
                                        // and 3600000 ms in that order.
                                        case R.id.milthousand :                //milliseconds

                                            partialTime = 1;
                                            dialogChoice.cancel();

                                            break;
                                        case R.id.milthundred :                //milliseconds
                                            partialTime = 10;
                                            dialogChoice.cancel();

                                            break;
                                        case R.id.milten :                //milliseconds
                                            partialTime = 100;
                                            dialogChoice.cancel();

                                            break;

                                        case R.id.timeseconds :                         // seconds
                                            partialTime = 1000;
                                            dialogChoice.cancel();

                                            break;
                                        case R.id.timeminutes :                 //minutes
                                            partialTime = 60000;

                                            dialogChoice.cancel();

                                            break;
                                        case R.id.timehour :                 // hour

                                            partialTime = 3600000;
                                            dialogChoice.cancel();

                                            break;
                                    }

                                }

                            });
                            dialogBuilderChoice.setView(createChoice);
                            dialogChoice = dialogBuilderChoice.create();
                            dialogChoice.show();

                        }

                    });



                    // One tap moves the start mark by one step. SeekBar clamps progress to 0..max,
                    // and the seek listener keeps start below stop.
                    startArrowUp.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            startSeeking.setProgress(startSeeking.getProgress() + partialTime);

                        }
                    });

                    startArrowUp.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {

                            // keeps stepping while the arrow stays pressed
                            runnable = new Runnable() {
                                // Re-posts itself with no delay while the arrow stays pressed, so
                                // the mark moves one step per main-loop turn. Every long-press
                                // loop shares the runnable field.
                                public void run() {

                                    if (!startArrowUp.isPressed()) {
                                        return;
                                    }

                                    startSeeking.setProgress(startSeeking.getProgress() + partialTime);
                                    handler.postDelayed(runnable, 0);

                                }
                            };

                            // Returning true consumes the long press, so onClick does not also
                            // fire on release.
                            handler.postDelayed(runnable,1);
                            return true;
                        }
                    });

                    startArrowDown.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            startSeeking.setProgress(startSeeking.getProgress() - partialTime);

                        }
                    });
                    // Same loop for moving the start mark back.
                    startArrowDown.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {

                            runnable = new Runnable() {
                                public void run() {

                                    if (!startArrowDown.isPressed()) {
                                        return;
                                    }

                                    startSeeking.setProgress(startSeeking.getProgress() - partialTime);
                                    handler.postDelayed(runnable, 0);

                                }
                            };

                            handler.postDelayed(runnable,1);

                            return true;
                        }

                    });

                    stopArrowUp.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            stopSeeking.setProgress(stopSeeking.getProgress() + partialTime);

                        }
                    });
                    // Same loop for moving the stop mark forward.
                    stopArrowUp.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {

                            runnable = new Runnable() {
                                public void run() {

                                    if (!stopArrowUp.isPressed()) {
                                        return;
                                    }

                                    stopSeeking.setProgress(stopSeeking.getProgress() + partialTime);
                                    handler.postDelayed(runnable, 0);

                                }
                            };

                            handler.postDelayed(runnable,1);

                            return true;
                        }

                    });

                    stopArrowDown.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            stopSeeking.setProgress(stopSeeking.getProgress() - partialTime);

                        }
                    });
                    // Same loop for moving the stop mark back.
                    stopArrowDown.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {

                            runnable = new Runnable() {
                                public void run() {

                                    if (!stopArrowDown.isPressed()) {
                                        return;
                                    }

                                    stopSeeking.setProgress(stopSeeking.getProgress() - partialTime);
                                    handler.postDelayed(runnable, 0);

                                }
                            };

                            handler.postDelayed(runnable,1);

                            return true;
                        }

                    });

                    // Two copies of the same text: one for the total-time label and one for the
                    // stop field.
                    formatTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);

                    formatTxtTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);

                    totaltime.setText(formatTimeComplete);

                    // All three bars use milliseconds as units, with the media length as maximum.
                    videoSeeking.setMax((int) (long) totalDuration);
                    startSeeking.setMax((int) (long) totalDuration);
                    stopSeeking.setMax((int) (long) totalDuration);

                    // Until the user has released the stop bar once, every READY puts the stop
                    // mark back at the end.
                    if (!proofStopSeeking) {
                        stopSeeking.setProgress((int) (long) totalDuration);
                        stopTime.setText(formatTxtTimeComplete);
                    }

                    // Until the start bar has been released, the start field keeps its placeholder
                    // text.
                    if (!proofStartSeeking) {
                        startTime.setText(getString(R.string.starting));
                    }

                    startSeeking.setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    proofSetStartTime = false;
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                    // The chained assignment sets both flags to true.
                                    proofSetStartTime =  proofStartSeeking = true;
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                    // Keeps start strictly before stop. With stop at 5000,
                                    // dragging start to 5200 snaps it to 4000, which calls back
                                    // here and passes. The mark is stored in totalDuration, which
                                    // afterwards holds the mark, not the media length.
                                    if (stopSeeking.getProgress() > startSeeking.getProgress()){

                                        totalDuration = Long.valueOf(progress);

                                        millis = totalDuration % 1000;
                                        secs = (totalDuration - millis) / 1000;
                                        rest_secs = secs % 60;
                                        min = (secs - rest_secs) / 60;
                                        rest_min = min % 60;
                                        hour = (min - rest_min) / 60;

                                        formatTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);
                                        formatTxtTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);

                                        startTime.setText(formatTxtTimeComplete);
                                        simpleExoPlayer.seekTo(totalDuration);

                                    } else {
                                        startSeeking.setProgress(stopSeeking.getProgress() - 1000);

                                    }

                                }
                            });


                    stopSeeking.setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    proofSetStopTime = false;
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                    proofSetStopTime = proofStopSeeking = true;

                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                    // The stop mark must stay after the start mark. If not, it is
                                    // placed 1000 ms after the start, and the callback then
                                    // repeats with the valid value.
                                    if (stopSeeking.getProgress() > startSeeking.getProgress()){

                                        totalDuration = Long.valueOf(progress);

                                        millis = totalDuration % 1000;
                                        secs = (totalDuration - millis) / 1000;
                                        rest_secs = secs % 60;
                                        min = (secs - rest_secs) / 60;
                                        rest_min = min % 60;
                                        hour = (min - rest_min) / 60;

                                        formatTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);
                                        formatTxtTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);

                                        stopTime.setText(formatTxtTimeComplete);

                                        simpleExoPlayer.seekTo(totalDuration);

                                    } else {

                                        stopSeeking.setProgress(startSeeking.getProgress() + 1000);

                                    }


                                }
                            });

                    // Receives the playback position. Until a mark is released it only updates the
                    // bar and clock. Once both marks are released, the arrows and fine-tuning
                    // appear and playback is held inside the range.
                    tracker = new ProgressTracker(simpleExoPlayer, position -> {                  // A REGULAR CURRENT TIME LISTENER

                        if (proofStartSeeking|proofStopSeeking) {

                            if ((proofStartSeeking == true) && (proofStopSeeking == true)) {

                                startArrowUp.setVisibility(View.VISIBLE);
                                startArrowDown.setVisibility(View.VISIBLE);
                                stopArrowUp.setVisibility(View.VISIBLE);
                                stopArrowDown.setVisibility(View.VISIBLE);
                                fineTuning.setVisibility(View.VISIBLE);

                                // Range checks run only while start is before stop.
                                if (startSeeking.getProgress() < stopSeeking.getProgress()){

                                    if (simpleExoPlayer.getCurrentPosition() < stopSeeking.getProgress()){

                                        videoSeeking.setProgress((int) position);
                                        currentDuration = position;

                                        millis = currentDuration % 1000;
                                        secs = (currentDuration - millis) / 1000;
                                        rest_secs = secs % 60;
                                        min = (secs - rest_secs) / 60;
                                        rest_min = min % 60;
                                        hour = (min - rest_min) / 60;

                                        formatTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);

                                        currenttime.setText(formatTimeComplete);

                                        } else {

                                        // stop playback at the end mark
                                        simpleExoPlayer.setPlayWhenReady(false);
                                        // Playback pauses at the stop mark and the position bar is
                                        // pinned to it.
                                        videoSeeking.setProgress(stopSeeking.getProgress());

                                    }
                                }

                            } else if (proofStartSeeking == true) {

                                // With only one mark released the position is shown without
                                // limiting playback.
                                videoSeeking.setProgress((int) position);
                                currentDuration = position;

                                millis = currentDuration % 1000;
                                secs = (currentDuration - millis) / 1000;
                                rest_secs = secs % 60;
                                min = (secs - rest_secs) / 60;
                                rest_min = min % 60;
                                hour = (min - rest_min) / 60;

                                formatTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);

                                currenttime.setText(formatTimeComplete);

                            } else if (proofStopSeeking == true) {

                                videoSeeking.setProgress((int) position);

                                currentDuration = position;

                                millis = currentDuration % 1000;
                                secs = (currentDuration - millis) / 1000;
                                rest_secs = secs % 60;
                                min = (secs - rest_secs) / 60;
                                rest_min = min % 60;
                                hour = (min - rest_min) / 60;

                                formatTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);

                                currenttime.setText(formatTimeComplete);

                            }

                        } else {
                            videoSeeking.setProgress((int) position);

                            currentDuration = position;

                            millis = currentDuration % 1000;
                            secs = (currentDuration - millis) / 1000;
                            rest_secs = secs % 60;
                            min = (secs - rest_secs) / 60;
                            rest_min = min % 60;
                            hour = (min - rest_min) / 60;

                            formatTimeComplete = String.format("%02d:%02d:%02d:%03d", hour, rest_min, rest_secs, millis);

                            currenttime.setText(formatTimeComplete);

                        }
                    });

                } else if (playbackState == Player.STATE_ENDED) {

                    // At the end of the media the tracker is purged and run, the player rewinds to
                    // 0 and pauses, and play is re-enabled.
                    tracker.purgeHandler();
                    tracker.run();
                    simpleExoPlayer.seekTo(0);
                    simpleExoPlayer.setPlayWhenReady(false);
                    playVideo.setEnabled(true);
                    stopVideo.setEnabled(false);

                }

            }
        });

        dialogBuilder.setView(popupDialog);
        // Non-cancelable, so only cancel or cut close it.
        final AlertDialog cuttingDialog = dialogBuilder.create();
        cuttingDialog.setCancelable(false);
        cuttingDialog.setCanceledOnTouchOutside(false);

        cuttingDialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View view){
            // The player is released first. tracker is assigned only on READY, so it may be null
            // or left over from an earlier dialog, and any exception it throws still leads to the
            // dialog closing.
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            try {
                tracker.purgeHandler();
            } catch (Exception e) {

                cuttingDialog.cancel();
                cuttingDialog.dismiss();

            }

            cuttingDialog.cancel();
            cuttingDialog.dismiss();

        }
    });

        // Converts the marks from milliseconds to seconds. With start 12,500 and stop 47,000 it
        // sends start "12.5" and diff "34.5". The player and tracker are stopped before the result
        // dialog opens.
        cut.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View view){

            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            tracker.purgeHandler();


            sendStartTimeSecs = (float) (startSeeking.getProgress()) / 1000;
            sendDifferenceTime = (float) (stopSeeking.getProgress() - startSeeking.getProgress()) / 1000;

            sendStartTimeSecsString = String.valueOf(sendStartTimeSecs);
            sendDifferenceTimeString = String.valueOf(sendDifferenceTime);


            // When encoding fails, the raw links are used.
            try {
                url_link = URLEncoder.encode(withVideo, "UTF-8");
                music_url = URLEncoder.encode(video, "UTF-8");
            } catch (Exception e) {
                url_link = withVideo;
             music_url = video;
            }

            // Non-m4a uses the cutting endpoint with typee set to cutType and which appended. m4a
            // uses the audio endpoint with the same start and diff. Titles are not encoded.
            if (!codec.equals("m4a")) {
                the_link_to_cut = System.getProperty("server", "http://203.0.113.10") + "/ultimate-hd-video-downloader/cuttingTmblr/tmblrCutting.php?start=" + sendStartTimeSecsString + "&diff=" + sendDifferenceTimeString + "&film=" + url_link + "&typee=" + cutType + "&the_tit=" + (the_title) + "&audio=" + music_url + "&codec=" + (codec) + "&which=" + which;
            }else{
                the_link_to_cut = System.getProperty("server", "http://203.0.113.10") + "/ultimate-hd-video-downloader/merge_to_mp4/GetAudio.php?audio=" + music_url + "&the_tit=" + (the_title) + "&codec=" + (codec) + "&start=" + sendStartTimeSecsString + "&diff=" + sendDifferenceTimeString;

            }

            // The cutting dialog closes before the result dialog is built so the two do not
            // overlap.
            cuttingDialog.cancel();
            cuttingDialog.dismiss();

            AlertDialog.Builder cutDialogBuilder = new AlertDialog.Builder(getContext());
            View cutDialogView = getLayoutInflater().inflate(R.layout.cutdownloader, null);
            bttCut = cutDialogView.findViewById(R.id.bttCutDownload);
            bttBreakDownload = cutDialogView.findViewById(R.id.bttBreakDownload);
            progressCut = cutDialogView.findViewById(R.id.progressCut);
            bttCutClose = cutDialogView.findViewById(R.id.bttCutClose);

            videoShowDownloadWindow = cutDialogView.findViewById(R.id.videoShowDowloadWindow);

            videoShowDownloadWindow.removeAllViews();
            videoShowDownloadWindow.clearHistory();
            videoShowDownloadWindow.clearCache(true);


            videoShowDownloadWindow.setWebViewClient(new WebViewClient() {


                // This method will be triggered when the Page Started Loading
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);
                    // The stop button is shown only while the page is loading.
                    progressCut.setVisibility(View.VISIBLE);
                    bttBreakDownload.setVisibility(View.VISIBLE);

                }

                // This method will be triggered when the Page loading is completed
                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                    progressCut.setVisibility(View.GONE);
                    bttBreakDownload.setVisibility(View.GONE);

                }



            });



            videoShowDownloadWindow.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                        videoShowDownloadWindow.onResume();
                    }
                    return super.onConsoleMessage(consoleMessage);
                }

            });

            final WebSettings webViewSettings = videoShowDownloadWindow.getSettings();
            webViewSettings.setJavaScriptEnabled(true);
            // No cache, so each cut request reaches the service instead of replaying an earlier
            // result.
            webViewSettings.setAppCacheEnabled(false);
            webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webViewSettings.setDatabaseEnabled(true);
            webViewSettings.setDomStorageEnabled(true);
            webViewSettings.setSupportZoom(false);
            webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webViewSettings.setAllowFileAccess(true);
            webViewSettings.setMediaPlaybackRequiresUserGesture(false);
            webViewSettings.setBuiltInZoomControls(false);

            videoShowDownloadWindow.setLongClickable(false);
            videoShowDownloadWindow.setClickable(false);
            videoShowDownloadWindow.setHapticFeedbackEnabled(false);

            // Pages loaded here call Android.prepareDownload(value) to reveal the download and
            // close buttons.
            videoShowDownloadWindow.addJavascriptInterface(new CutWebAppInterface(getContext()), "Android");


            videoShowDownloadWindow.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            videoShowDownloadWindow.loadUrl(the_link_to_cut);

            cutDialogBuilder.setView(cutDialogView);
            cutDialog = cutDialogBuilder.create();
            cutDialog.setCancelable(false);
            cutDialog.setCanceledOnTouchOutside(false);

            cutDialog.show();

            // Only closes the dialog. The page request is not stopped by this handler.
            bttBreakDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cutDialog.cancel();
                }
            });

        }
    });
    }

    /**
     * Implemented by the host activity. Calls pass a row's link, extension, position and title, or
     * a space-joined "link audio title" string with the tag "from_new_cloud", position 0 and
     * downloadTitle.
     */
    interface SendMessage {
        void sendData(String message, String extension, Integer pos, String title);
    }
}

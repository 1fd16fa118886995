package pridatix.india.independenceday2018.status.Activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ClickAction;
import app.callbacks.VideoInfoUpdater;
import app.callbacks.VideoQualityCallbacks;

import pridatix.india.independenceday2018.status.Adapters.VideoQualityAdapter;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lists the qualities of one video link with their size and resolution. The user picks one, edits
 * the file name and queues the download, then VideosProgress opens. Extras: d_url (the link, also
 * the key of WebBrowser.videoLinksByUrl), d_title, type_ ("paste_link" or "natural") and from_.
 */
public class VideoFileQuality extends AllActivityParentClass {
    /**
     * -1 until a row is selected.
     */
    public int selectedPosition = -1;
    public String selectedVideoName = "";
    public String downloadFileName = "";
    /**
     * The adapter's own list: the callbacks add to it and then notify the adapter.
     */
    public final ArrayList<UrlDataModel.VideoDataLinks> videoLinks = new ArrayList<>();
    public VideoQualityAdapter qualityAdapter;
    public VideoQualityCallbacks callbacks;
    public boolean skipLinksWhenInfoLoaded = false;
    public boolean infoLoaded = false;
    public boolean disableAutoSelect = false;
    public boolean thumbnailDisabled = false;
    public TextView titleView, errorView;
    public EditText fileNameView;
    public ImageView thumbnailView, backButton;
    public RecyclerView qualityList;
    public ProgressBar progressView;
    public View downloadButton;
    public PermissionListener permissionListener;
    public String videoUrl = "";
    public String videoTitle = "";
    public String linkType = "";
    public String fromScreen = "";
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_file_quality);
        getWindow().setStatusBarColor(Color.parseColor("#E1E1E1"));
        getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));

        backButton = findViewById(R.id.back);
        thumbnailView = findViewById(R.id.videoThumb);
        titleView = findViewById(R.id.videoTitle);
        fileNameView = findViewById(R.id.fileName);
        qualityList = findViewById(R.id.qualityList);
        progressView = findViewById(R.id.progress);
        errorView = findViewById(R.id.error);
        downloadButton = findViewById(R.id.downloadRl);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            videoUrl = data.getString("d_url", "");
            videoTitle = data.getString("d_title", "");
            linkType = data.getString("type_", "");
            fromScreen = data.getString("from_", "");
        }
        // Opened without a link (e.g. from the browser's download list): there is nothing to show.
        if (videoUrl.isEmpty()) {
            finish();
            return;
        }
        fileNameView.setText(UtilsDataVID.VerifyUtilTitleStr(videoTitle));

        callbacks = new VideoQualityCallbacks(this);
        permissionListener = new VideoDownloadListener(this);
        qualityAdapter = new VideoQualityAdapter(this, videoLinks);
        qualityAdapter.setItemClickListener(callbacks);
        qualityList.setLayoutManager(new LinearLayoutManager(this));
        qualityList.setAdapter(qualityAdapter);
        downloadButton.setOnClickListener(new ClickAction(this, 1));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The paste screens leave the links they found under the link; otherwise check it here.
        CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> cached = WebBrowser.videoLinksByUrl.get(videoUrl);
        if (cached != null && !cached.isEmpty()) {
            callbacks.onParseResponse(2, null, new ArrayList<>(cached), "");
        } else {
            progressView.setVisibility(View.VISIBLE);
            refreshViews();
            UtilsDataVID.checkVideoLink(this, videoUrl, videoTitle, "from_" + linkType, callbacks);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        showBannerAds(prefs.getString("banner_down_dialog", ""), prefs.getString("native_down_dialog", ""), 1);
        MainVIDApp.getInstance().LoadAdsOverTheApp(this);
    }

    /**
     * Loading has ended, with or without links.
     */
    public void onLinksParsed() {
        progressView.setVisibility(View.GONE);
        refreshViews();
    }

    /**
     * Shows the list and the download button when there are links, the error text when loading
     * ended with none.
     */
    public void refreshViews() {
        if (isFinishing()) {
            return;
        }
        boolean hasLinks = !videoLinks.isEmpty();
        boolean loading = progressView.getVisibility() == View.VISIBLE;
        qualityList.setVisibility(hasLinks ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(hasLinks ? View.VISIBLE : View.GONE);
        errorView.setVisibility(hasLinks || loading ? View.GONE : View.VISIBLE);
    }

    public void loadVideoThumbData(String imageUrl) {
        if (!isFinishing() && !thumbnailDisabled) {
            Glide.with(this).load(imageUrl).placeholder(R.drawable.play2_vid).into(thumbnailView);
        }
    }

    /**
     * Result of a row's probe: duration text, preview URL, guessed file name and a frame (or null).
     */
    public void LoadVideoImgVideoSize(String title, String imageUrl, String fileName, Bitmap frame) {
        runOnUiThread(new VideoInfoUpdater(this, title == null ? "" : title, fileName, frame, imageUrl));
    }

    /**
     * Queues the selected link under downloadFileName with its headers and cookie, then goes
     * through the ad gate to VideosProgress.
     */
    public void startDownload() {
        UrlDataModel.VideoDataLinks link = videoLinks.get(selectedPosition);
        PumpAllVIDData.newRequest(link.getVideoLinkUrl(), null, TextUtils.isEmpty(downloadFileName) ? null : downloadFileName)
                .setHeaders(readHeaders(link.getVideoHeaders()))
                .setCookie(TextUtils.isEmpty(link.getVideoCookie()) ? null : link.getVideoCookie())
                .setDownloadTaskExecutor(MainVIDApp.getInstance().downloadExecutor)
                .setRetry(3, 2000)
                .submit();
        MainVIDApp.getInstance().ShowOwnAdsOnApp(this, callbacks);
    }

    /**
     * The link's headers are JSON-object text such as {"Referer": "..."}; empty values are left
     * out, and empty or malformed text gives null.
     */
    private static Map<String, String> readHeaders(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> headers = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = object.optString(key);
                if (!value.isEmpty()) {
                    headers.put(key, value);
                }
            }
            return headers.isEmpty() ? null : headers;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final void onDestroy() {
        destActivityBannerAD();
        UtilsDataVID.cancelUtilRetrofitCall();
        super.onDestroy();
    }

    /**
     * Target of ActivityTask kind 0: refreshes the screen on the UI thread once the ad gate is done.
     */
    public static final class RefreshCallback implements AdOnStatus {
        public final VideoFileQuality quality;

        public RefreshCallback(VideoFileQuality quality) {
            this.quality = quality;
        }

        @Override
        public void adsStatusChanged(int status) {
            quality.runOnUiThread(new ActivityTask(this, 0));
        }
    }

    /**
     * The storage permission answer (API 29 and below) and the target of AdStatusRunner kind 0,
     * which opens VideosProgress.
     */
    public static final class VideoDownloadListener implements PermissionListener {
        public final VideoFileQuality quality;

        public VideoDownloadListener(VideoFileQuality quality) {
            this.quality = quality;
        }

        @Override
        public void onPermissionGranted() {
            quality.startDownload();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            UtilsDataVID.showOwnToastMsg("Storage permission is needed to download", quality, true);
        }
    }
}

/*
 * Runs the launch screen: it reads the cached ad settings, counts app launches, takes a URL from a
 * share or view intent, then asks the server for initialization data and sends the user on once an
 * ad has been shown or skipped. A good response goes to applyInitData, which stores every ad id
 * and switch in the default SharedPreferences and then picks an interstitial (mode 1), the
 * application's app-open ad (mode 2) or no ad. A failed response goes to handleInitError, which
 * writes default values and takes the app-open path. loadSplashAd, the server callback and the ad
 * callbacks share splashAd, splashAdId, adLoading and noAdToShow. openNextScreen is guarded by
 * navigated, so however many callbacks reach it, only one next activity is started.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.HTTPs.ApiHttpServer;
import pridatix.india.independenceday2018.status.HTTPs.HTTPServerClientSide;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Models.InitializationModel;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppSplash extends AppCompatActivity
{
    /**
     * Passed to handleInitError for network, HTTP and parse failures; any value other than 1 takes
     * the default-settings path instead of closing the splash.
     */
    public static final int DEFAULT_CODE = 0;
    public SharedPreferences prefs;
    public CardView noInternetCard;
    public TextView retryButton;
    public Call<InitializationModel> initCall;
    /**
     * Set on the first openNextScreen call; any later call returns at once.
     */
    public boolean navigated = false;
    /**
     * Holds a loaded interstitial waiting to be shown; it is null while loading, after a failed
     * load, once the ad has shown, or after the ad id changes.
     */
    public InterstitialAd splashAd;
    public Handler handler;
    public Runnable pendingRunnable;
    /**
     * Set by AppSplashTask and AppSplashAdTask once they show an ad or give up, so the ticking
     * task stops re-posting itself.
     */
    public boolean pendingFlag = false;
    /**
     * Server value of ad_show_click (4 after a failed init); above 3, a dismissed splash ad adds 2
     * to MainVIDApp.adCounter instead of 1.
     */
    public int adClickCount = 0;
    /**
     * Launch number including this one, so the first launch gives 1, which routes to AppDataStart.
     */
    public int sessionCount = 0;
    /**
     * 1 means interstitial splash ad, 2 means app-open ad through MainVIDApp, and any other value
     * means no ad; it starts from the cached "splash_ad_on" and is replaced by the server value.
     */
    public int adMode = 1;
    /**
     * True once the interstitial failed to load or no id exists; mode 1 then skips the ad and
     * openNextScreen takes its fallback routes.
     */
    public boolean noAdToShow = false;

    /**
     * Prevents a second InterstitialAd.load while one is in flight.
     */
    public boolean adLoading = false;
    /**
     * Empty means no interstitial can be requested.
     */
    public String splashAdId = "";
    public long requestStartTime = 0;
    public TextView headText;
    /**
     * URL to forward to AppMainActivity as "other_link"; it stays empty when the launch intent
     * carried none.
     */
    public String deepLink = "";

    /**
     * Starts at most one interstitial load, and only in mode 1 with a non-empty id. The id is
     * captured in loadingId so the callback can tell whether splashAdId was replaced while the
     * load ran.
     */
    public final void loadSplashAd() {
        if (splashAd != null || adLoading) return;
        if (splashAdId.isEmpty() || adMode != 1) return;
        adLoading = true;
        final String loadingId = splashAdId;
        InterstitialAd.load(this, splashAdId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad)
            {
                // An ad for an id the server has since replaced is dropped and the new id loaded.
                if (!loadingId.equals(splashAdId)) {
                    // adLoading must be cleared before the reload, or loadSplashAd would return at
                    // its own guard.
                    adLoading = false;
                    loadSplashAd();
                    return;
                }
                splashAd = ad;
                noAdToShow = false;
                adLoading = false;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                // A stale failure does not set noAdToShow; it retries with the current id instead.
                if (!loadingId.equals(splashAdId)) {
                    adLoading = false;
                    loadSplashAd();
                    return;
                }
                // With noAdToShow set, openNextScreen picks its no-ad routes.
                splashAd = null;
                noAdToShow = true;
                adLoading = false;
            }
        });
    }

    /**
     * Handles the mode-2 path. If the application is not a MainVIDApp, it goes straight on; if an
     * app-open ad is ready, it shows it and navigates when display completes; otherwise it hands
     * off to AppSplashAdTask.
     */
    public final void showSplashAd() {
        Application app = getApplication();
        if (!(app instanceof MainVIDApp)) { openNextScreen(); return; }
        MainVIDApp appInstance = (MainVIDApp) app;
        if (appInstance.CheckAdAvailable()) {
            appInstance.showAdIfAvailable(this, new MainVIDApp.OnAdShowCompleteListener()
            {
                @Override
                public void onAdDisplayComplete() { openNextScreen(); }
            });
        } else {
            // The task is posted with a 1 ms delay and kept in pendingRunnable by the same
            // expression.
            handler.postDelayed(pendingRunnable = new AppSplashAdTask(this, app, 0), 1);
        }
    }

    /**
     * Routing rules: on the first launch in modes 1 and 2 it goes to AppDataStart, with doWeShow
     * true only when mode 1 has no ad. Otherwise it goes to AppMainActivity, except when mode 1
     * has no ad and idea_inter_id is set. Example: mode 1, noAdToShow, sessionCount 3,
     * idea_inter_id non-empty gives AppDataStart with doWeShow true. Only AppMainActivity receives
     * the deep link.
     */
    public final void openNextScreen() {
        if (navigated) return;
        navigated = true;
        // Written by applyInitData; it stays empty on a fresh install and is not written by
        // handleInitError.
        String ideaInterId = prefs.getString("idea_inter_id","");
        if (adMode == 1) {
            if (noAdToShow) {
                if (sessionCount == 1) {
                    Intent fallbackFirst = new Intent(this, AppDataStart.class);
                    fallbackFirst.putExtra("doWeShow", true);
                    startActivity(fallbackFirst);
                } else {
                    if (ideaInterId.isEmpty()) {
                        Intent fallback = new Intent(this, AppMainActivity.class);
                        fallback.putExtra("other_link", deepLink);
                        startActivity(fallback);
                    } else {
                        Intent fallback = new Intent(this, AppDataStart.class);
                        fallback.putExtra("doWeShow", true);
                        startActivity(fallback);
                    }
                }
            } else {
                if (sessionCount == 1) {
                    Intent fallbackFirst = new Intent(this, AppDataStart.class);
                    fallbackFirst.putExtra("doWeShow", false);
                    startActivity(fallbackFirst);
                } else {
                    Intent fallback = new Intent(this, AppMainActivity.class);
                    fallback.putExtra("other_link", deepLink);
                    startActivity(fallback);
                }
            }
        } else if (adMode == 2) {
            if (sessionCount == 1) {
                Intent fallbackFirst = new Intent(this, AppDataStart.class);
                fallbackFirst.putExtra("doWeShow", false);
                startActivity(fallbackFirst);
            } else {
                Intent fallback = new Intent(this, AppMainActivity.class);
                fallback.putExtra("other_link", deepLink);
                startActivity(fallback);
            }
        } else {
            Intent direct = new Intent(this, AppMainActivity.class);
            direct.putExtra("other_link", deepLink);
            startActivity(direct);
        }
        // Closes the splash so Back from the next screen does not return here.
        finish();
    }

    /**
     * The order matters: prefs are read before the ad id and mode are used, and MobileAds and the
     * handler are set up before fetchInitData can load an ad or post a task.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_splash);
        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        // Makes the window edge-to-edge fullscreen, with hidden status and navigation bars; on API
        // 28 and later it also draws into the display cutout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) { getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; }
        View objectView = getWindow().getDecorView();
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        objectView.setSystemUiVisibility(flag);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // These values come from the previous launch's applyInitData, so fetchInitData can start
        // loading the old ad id before the server answers.
        splashAdId = prefs.getString("splash_id_app","");
        adMode = prefs.getInt("splash_ad_on", 1);

        // The count is incremented and stored at once, so each onCreate counts as one launch.
        sessionCount = prefs.getInt("app_session_count", 0) + 1;
        prefs.edit().putInt("app_session_count", sessionCount).apply();

        noInternetCard = findViewById(R.id.noInternetCard);
        retryButton = findViewById(R.id.retry);
        headText = findViewById(R.id.head);
        // This local shadows the field until it is copied at the end. Shared EXTRA_TEXT wins over
        // the intent's data URI, and either value is trimmed and must pass itIsValidUrl.
        String deepLink = "";
        Bundle shareBundle = getIntent().getExtras();
        if (shareBundle != null) {
            String sharedText = shareBundle.getString(Intent.EXTRA_TEXT);
            if (sharedText != null && !sharedText.isEmpty() && UtilsDataVID.itIsValidUrl(sharedText.trim()))
                deepLink = sharedText.trim();
        }
        if (deepLink.isEmpty()) {
            Uri intentData = getIntent().getData();
            if (intentData != null) {
                String dataString = intentData.toString().trim();
                if (!dataString.isEmpty() && UtilsDataVID.itIsValidUrl(dataString)) deepLink = dataString;
            }
        }
        this.deepLink = deepLink;
        TextPaint paint = headText.getPaint();
        String headStr = headText.getText().toString();
        float widthH = paint.measureText(headStr);
        // The gradient runs diagonally from (0,0) to (text width, text size). With null positions
        // the four colours are spaced evenly at 0, 1/3, 2/3 and 1: solid pink to one third, a
        // blend to white by two thirds, then white. CLAMP keeps the end colours beyond the box.
        Shader gradientH = new LinearGradient(0, 0, widthH, headText.getTextSize(),
                new int[]{Color.parseColor("#F01750"), Color.parseColor("#F01750"), Color.parseColor("#FFFFFF"),
                        Color.parseColor("#FFFFFF")}, null, Shader.TileMode.CLAMP);
        headText.getPaint().setShader(gradientH);
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If the device is still offline, fetchInitData shows the card again.
                noInternetCard.setVisibility(View.GONE);
                fetchInitData();
            }
        });
        MobileAds.initialize(this);
        handler = new Handler();
        fetchInitData();
    }

    /**
     * When offline, it shows the no-internet card and stops, so the retry button is the only way
     * on. When online, it starts the interstitial load with the cached id alongside the request.
     */
    public final void fetchInitData()
    {
        if (!UtilsDataVID.isNetworkAvailable(this)) {
            noInternetCard.setVisibility(View.VISIBLE);
            return;
        }
        requestStartTime = System.currentTimeMillis();
        loadSplashAd();
        ApiHttpServer apiInterface = HTTPServerClientSide.getRetrofitInstance().create(ApiHttpServer.class);
        long currentTime = System.currentTimeMillis();
        // The hash covers the version string "5.0" plus the package name, and the same version
        // string is sent as its own parameter.
        String finalHashKey = UtilsDataVID.getValidHash("5.0"+getPackageName());
        initCall = apiInterface.getInitializationData(finalHashKey, currentTime,"5.0", getPackageName());
        initCall.enqueue(new Callback<InitializationModel>()
        {
            @Override
            public void onResponse(Call<InitializationModel> call, Response<InitializationModel> response)
            {
                try {
                    // A response code of 1 applies the data. Any other code calls
                    // handleInitError(1), which closes the splash. An empty body, an HTTP error or
                    // any exception falls back to the default settings.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            int responseId = response.body().getRescode_ht();
                            if (responseId == 1) {
                                applyInitData(response.body());
                            } else {
                                handleInitError(1);
                            }
                        } else {
                            handleInitError(DEFAULT_CODE);
                        }
                    } else {
                        handleInitError(DEFAULT_CODE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handleInitError(DEFAULT_CODE);
                }
            }
            @Override
            public void onFailure(Call<InitializationModel> call, Throwable t)
            {
                // The cancel in onDestroy arrives here; it is skipped so a destroyed activity does
                // not navigate.
                if (!call.isCanceled()) {
                    t.printStackTrace();
                    handleInitError(DEFAULT_CODE);
                }
            }
        });
    }

    /**
     * Stores every server value for other screens, each with its own edit, then reconciles the
     * splash ad id and shows the chosen ad.
     */
    public void applyInitData(InitializationModel data)
    {
        prefs.edit().putInt("ad_timing", data.getAd_show_time_ht()).apply();
        prefs.edit().putInt("ad_counting", data.getAd_show_click_ht()).apply();
        prefs.edit().putInt("ad_dash_native_status", data.getDash_as_type_ht()).apply();
        prefs.edit().putInt("bottom_show_ads", data.getBottom_show_ads_ht()).apply();
        prefs.edit().putInt("pref_use_special", data.getSpc_ad_use_ht()).apply();
        prefs.edit().putInt("splash_ad_on", data.getSplash_on_ht()).apply();
        prefs.edit().putInt("is_backpress_ads", data.getBack_on_ht()).apply();
        // Kept to compare with splashAdId, which still holds the cached id at this point.
        String newSplashId = data.getAd_splash_id_ht();
        prefs.edit().putString("idea_inter_id", data.getIdea_inter_id_ht()).apply();
        prefs.edit().putString("splash_id_app", data.getAd_splash_id_ht()).apply();
        prefs.edit().putString("main_id_app", data.getAd_main_id_ht()).apply();
        prefs.edit().putString("openad_id_app", data.getAd_open_id_ht()).apply();
        prefs.edit().putString("exit_app_native_id", data.getExit_app_native_id_ht()).apply();
        prefs.edit().putString("banner_down_dialog", data.getBanner_down_dialog_ht()).apply();
        prefs.edit().putString("native_down_dialog", data.getNative_down_dialog_ht()).apply();
        prefs.edit().putString("banner_video_list", data.getBanner_video_list_ht()).apply();
        prefs.edit().putString("native_video_list", data.getNative_video_list_ht()).apply();
        prefs.edit().putString("native_id_app", data.getAd_native_base_id_ht()).apply();
        prefs.edit().putString("banner_id_app", data.getAd_banner_base_id_ht()).apply();
        prefs.edit().putString("banner_onboard", data.getBanner_onboard_ht()).apply();
        prefs.edit().putString("native_onboard", data.getNative_onboard_ht()).apply();
        prefs.edit().putString("native_whatsapp_bd", data.getNative_whatsapp_ht()).apply();
        prefs.edit().putString("banner_whatsapp_bd", data.getBanner_whatsapp_ht()).apply();
        prefs.edit().putString("home_id_native", data.getAd_dash_native_id_ht()).apply();
        prefs.edit().putString("home_id_native_big", data.getAd_dash_native_big_id_ht()).apply();
        adMode = data.getSplash_on_ht();
        adClickCount = data.getAd_show_click_ht();
        // There are four cases. No cached id and no new id sets noAdToShow. No cached id but a new
        // id adopts and loads it. A different id drops any loaded ad and switches, and a load
        // still running for the old id reloads through its loadingId check. The same id keeps any
        // ad already loaded, and loadSplashAd then returns at its guard.
        if (adMode == 1) {
            if (splashAdId.isEmpty()) {
                if (newSplashId.isEmpty()) {
                    noAdToShow = true;
                } else {
                    splashAdId = newSplashId;
                    noAdToShow = false;
                    loadSplashAd();
                }
            } else {
                if (!splashAdId.equals(newSplashId)) {
                    splashAd = null;
                    splashAdId = newSplashId;
                }
                noAdToShow = false;
                loadSplashAd();
            }
        }
        // The app-open ad is preloaded before showSplashAd checks whether one is available.
        if (adMode == 2 && MainVIDApp.getInstance().appOpenManager != null) {
            MainVIDApp.getInstance().appOpenManager.loadTheHavingAd(this);
        }
        try {
            switch (adMode) {
                case 1:
                    if (noAdToShow) {
                        openNextScreen();
                        break;
                    }
                    // An ad loaded early by fetchInitData is shown now; otherwise AppSplashTask is
                    // posted after 1 ms.
                    if (splashAd != null) {
                        splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                MainVIDApp.lastAdShownTime = System.currentTimeMillis();
                                // Example: adClickCount 4 adds 2 to the app-wide counter, while 3
                                // adds 1.
                                MainVIDApp.adCounter += adClickCount > 3 ? 2 : 1;
                                MainVIDApp.getInstance().ClickCenterVoid();
                                openNextScreen();
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) { openNextScreen(); }
                            @Override
                            public void onAdShowedFullScreenContent() { splashAd = null; }
                        });
                        splashAd.show(AppSplash.this);
                    } else {
                        handler.postDelayed(pendingRunnable = new AppSplashTask(AppSplash.this, 0), 1);
                    }
                    break;
                case 2:
                    showSplashAd();
                    break;
                default:
                    // Any mode other than 1 or 2 skips ads entirely.
                    noAdToShow = true;
                    openNextScreen();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Error type 1 means the server answered with a rejecting code, so the splash closes without
     * navigating. Other errors store default ad settings and continue with the app-open ad path.
     */
    public void handleInitError(int errorType)
    {
        if (errorType == 1) {
            finish();
            return;
        }
        prefs.edit().putInt("ad_timing", 100).apply();
        prefs.edit().putInt("ad_counting", 4).apply();
        prefs.edit().putInt("ad_dash_native_status", 1).apply();
        prefs.edit().putInt("bottom_show_ads", 0).apply();
        prefs.edit().putInt("pref_use_special", 1).apply();
        adClickCount = 4;
        adMode = 2;
        prefs.edit().putInt("splash_ad_on", 1).apply();
        prefs.edit().putInt("is_backpress_ads", 0).apply();
        if (MainVIDApp.getInstance().appOpenManager != null) {
            MainVIDApp.getInstance().appOpenManager.loadTheHavingAd(this);
        }
        try {
            if (adMode == 2) {
                showSplashAd();
            } else {
                noAdToShow = true;
                openNextScreen();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onDestroy()
    {
        // This lets onFailure see a cancelled call, so no navigation runs after the activity is
        // gone.
        if (initCall != null) {
            initCall.cancel();
        }
        super.onDestroy();
    }
}

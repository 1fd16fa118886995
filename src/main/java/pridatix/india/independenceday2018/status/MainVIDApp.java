/*
 * Application subclass that sets up libraries at process start and runs two ad schemes shared by
 * every screen. onCreate configures the download library, preferences, Mobile Ads and Firebase,
 * then subscribes to process foreground events and creates the app-open ad manager.
 * ShowOwnAdsOnApp caps how often interstitials appear, using static counters plus the ad_timing
 * and ad_counting preferences. It hands loads to AdTaskRunnable and keeps the loaded ad in
 * interstitialAd. AOMGRData shows app-open ads when the process returns to the foreground, but not
 * over the splash or main screen or while an interstitial is up.
 */
package pridatix.india.independenceday2018.status;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import pridatix.india.independenceday2018.status.Activities.AppSplash;
import pridatix.india.independenceday2018.status.Managers.Core.TaskExecutorForVID;
import pridatix.india.independenceday2018.status.Managers.Core.VIDDataTaskExecutorDownload;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;
import pridatix.india.independenceday2018.status.Utils.NetworkConnectionOkHttpCustomPump;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.FirebaseApp;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainVIDApp extends MultiDexApplication
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    public static MainVIDApp instance;
    public static List<String> unwantedWords;
    public static String[] regexPatterns;
    public InterstitialAd interstitialAd;
    public boolean interstitialReady = true;
    public long lastInterstitialFailTime = 0;
    public SharedPreferences prefs;
    /**
     * Wall-clock millis of the last interstitial dismissal; 0 means none has been dismissed in
     * this process yet.
     */
    public static long lastAdShownTime = 0;
    /**
     * A show is allowed only when this is a multiple of ad_counting; refused calls and dismissals
     * advance it.
     */
    public static long adCounter = 0;
    /**
     * True from an interstitial's show callback until its dismiss or show-failure callback;
     * onMoveToForeground reads it to hold back app-open ads.
     */
    public static boolean adShowing = false;
    public AOMGRData appOpenManager;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityStarted(Activity activity) {
        // While an app-open ad is showing, newly started activities do not replace
        // currentActivity.
        if (!appOpenManager.showing) {
            currentActivity = activity;
        }
    }
    /**
     * Called for the process-wide ON_START through MainVIDApp_LifecycleAdapter. Over the splash or
     * main screen, or while an interstitial shows, it only preloads an ad, and only when none is
     * showing or fresh. On any other screen it tries to show one with a no-op listener, and showAd
     * starts a load itself when nothing is ready.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public  void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.

        if(appOpenManager != null && currentActivity != null) {
            if (currentActivity instanceof AppSplash
                    || currentActivity instanceof AppMainActivity
                    || adShowing) {
                if(!appOpenManager.showing){
                    if(!appOpenManager.isAdsAvaToShow()){
                        appOpenManager.loadTheHavingAd(currentActivity);
                    }
                }
            } else {
                appOpenManager.showAd(currentActivity, new OnAdShowCompleteListener() {
                    @Override
                    public void onAdDisplayComplete() {
                    }
                });
            }
        }
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    @Override
    public void onActivityStopped(Activity activity) {}
    public Activity currentActivity;
    @Override
    public void onActivityResumed(Activity activity) {
    }
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    public static MainVIDApp getInstance() {
        return instance;
    }
    /**
     * False until onCreate creates appOpenManager; after that, whether a fresh app-open ad is
     * cached.
     */
    public boolean CheckAdAvailable(){
        if(appOpenManager == null) return false;
        else return appOpenManager.isAdsAvaToShow();
    }

    /**
     * When pref_use_special is 1, this moves adCounter one step toward the next allowed
     * interstitial. It does nothing while the counter is 0 or already a multiple of ad_counting,
     * so a pending show is never skipped past. The default here is 2, not the 4 used in
     * ShowOwnAdsOnApp. Example: with ad_counting 4 and a counter of 1, a call makes it 2.
     */
    public void ClickCenterVoid() {
        if(adCounter != 0){
            if(prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
            }
            if(prefs.getInt("pref_use_special", 0) == 1) {
                int adCounting = prefs.getInt("ad_counting", 2);
                if (adCounter % adCounting != 0) {
                    adCounter += 1;
                }
            }
        }
    }

    /**
     * Null or finishing activities are skipped; otherwise the type-2 runnable applies its own
     * cooldown and in-flight rules.
     */
    public void LoadAdsOverTheApp(final AppCompatActivity activity){
        if(activity != null && !activity.isFinishing()){
        activity.runOnUiThread(new AdTaskRunnable(this, activity, 2));
        }
    }
    /**
     * statusListener gets exactly one adsStatusChanged(54) on every path. When an ad is shown, that
     * call waits until the ad is dismissed or fails to show.
     */
    public void ShowOwnAdsOnApp(final AppCompatActivity activity, AdOnStatus statusListener){
        boolean canShow = true;

        if(activity != null && !activity.isFinishing()) {

        if(prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        }
        int adTiming = prefs.getInt("ad_timing", 100);
        int adCounting = prefs.getInt("ad_counting", 4);

        // With ad_timing 0 the cap is off and every call may show. If more than ad_timing seconds
        // have passed since the last dismissal, the counter resets to 0 and the call may show.
        // Otherwise a show needs adCounter to be a multiple of ad_counting, and each refused call
        // advances the counter. Example with the defaults 100 and 4: a dismissal sets the counter
        // to 1. The next three calls within 100 s raise it to 2, 3 and 4 and are refused. The
        // fourth call sees 4 % 4 == 0 and shows.
        if(adTiming != 0){
            if(lastAdShownTime != 0){
            if(
                    TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastAdShownTime) > adTiming){
                adCounter = 0;
            } else {
                if (adCounter % adCounting != 0) {
                    adCounter += 1;
                    canShow = false; }
            }
            } else {
                if(adCounter % adCounting != 0){
                adCounter += 1;
                canShow = false;}
            }
        }

        if(canShow) {

            // With nothing cached, the counter is left as it is, so the next call is allowed
            // again, and a load is started for it.
            if (interstitialAd != null) {

                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        adShowing = false;
                        // Only a dismissal records the show time and advances the counter; a
                        // failed show changes neither, so the cap does not count it.
                        lastAdShownTime = System.currentTimeMillis();
                        adCounter++;
                        // Starts the next load immediately so an ad can be ready by the next
                        // allowed show.
                        LoadAdsOverTheApp(activity);
                        if(statusListener != null){
                            statusListener.adsStatusChanged(54);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        adShowing = false;
                        LoadAdsOverTheApp(activity);
                        if(statusListener != null){
                            statusListener.adsStatusChanged(54);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        adShowing = true;
                           /*
                        Make sure to set your reference to null so you don't
                        show it a second time.
                        */
                        interstitialAd = null;
                    }
                };
                interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                // onAdShowedFullScreenContent clears interstitialAd. With interstitialReady true,
                // a later LoadAdsOverTheApp can then begin a new load.
                interstitialReady = true;
                interstitialAd.show(activity);
            } else {
                LoadAdsOverTheApp(activity);
                if(statusListener != null){
                    statusListener.adsStatusChanged(54);
                }
            }
        } else {
            if(statusListener != null){
                statusListener.adsStatusChanged(54);
            }
        }

        } else {
            if(statusListener != null){
                statusListener.adsStatusChanged(54);
            }
        }

    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can be loaded.
        MultiDex.install(this);
    }

    /**
     * A field initializer, so it exists before attachBaseContext and onCreate run. Its overrides
     * return fixed values: 2, a name and a tag.
     */
    public VIDDataTaskExecutorDownload downloadExecutor = new TaskExecutorForVID() {
            @Override
            public int getMaxDownNumberData() {
                return 2;
            }
            @Override
            public String getVIDDataName() {
                return "HatgApper";
            }
            @Override
            public String getVIDDataTag() {
                return "htager";
            }
        };
    @Override
    public void onCreate() {
        super.onCreate();
        // onActivityStarted reads appOpenManager, which is assigned at the end of this method.
        // Android finishes Application.onCreate before starting any activity, so it is set by
        // then.
        registerActivityLifecycleCallbacks(this);
        instance = this;
        // Resets the shared frequency-cap state at process start.
        lastAdShownTime = 0;
        interstitialReady = true;
        adCounter = 0;
        adShowing = false;
        PumpAllVIDData.newConfigBuilder()
                .setDownConnectionFactory
                        (new NetworkConnectionOkHttpCustomPump.Factory
                                (UtilsDataVID.fetchPumpCertHttpUtil()))
                .build();
        // prefs must be set before any ad load reads unit ids from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.this);
        MobileAds.initialize(this);

        // The fill helpers are called only while the static fields are still null.
        if (unwantedWords == null) {
            UtilsDataVID.FillThatUnwantedUtil();
        }
        if(regexPatterns == null) {
            UtilsDataVID.FillThatRegexersUtil();
        }
        FirebaseApp.initializeApp(MainVIDApp.this);
        // Process-wide start events reach onMoveToForeground through the generated adapter.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenManager = new AOMGRData();
    }

    public interface OnAdShowCompleteListener {
        void onAdDisplayComplete();
    }

    /**
     * Needs onCreate to have run, since appOpenManager is created there.
     */
    public void showAdIfAvailable( final @NonNull Activity activity, final @NonNull OnAdShowCompleteListener onAdShowCompleteListener ) {
        appOpenManager.showAd(activity, onAdShowCompleteListener);
    }
    // OPEN ADS DISPLAY LOADED CLASS
    public class AOMGRData {
        /**
         * Holds at most one cached app-open ad. loading and showing stop loads and shows from
         * overlapping, and loadTime dates the cached ad for isAdsAvaToShow.
         */
        public AppOpenAd appOpenAd = null;
        public boolean loading = false;
        public boolean showing = false;
        public long loadTime = 0;
        public AOMGRData() { }

        /** Request an ad. */
        public void loadTheHavingAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (loading || isAdsAvaToShow()) { return; }
            // Both callbacks clear loading, so after a failed load the next call can try again.
            // The unit id comes from the outer instance's prefs under openad_id_app.
            loading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context, prefs.getString("openad_id_app", ""), request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            loading = false;
                            loadTime = (new Date()).getTime();
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            loading = false; }
                    }
            );
        }

        /**
         * Returns without calling the listener if an ad is already showing. With nothing fresh
         * cached, the listener is told at once and a load begins. Otherwise the ad is shown.
         * Dismissal or failure clears appOpenAd, resets showing, notifies the listener and
         * preloads the next ad.
         */
        public final void showAd(@NonNull final Activity activity,
                            @NonNull final OnAdShowCompleteListener onAdShowCompleteListener ) {
            // Only show ad if there is not already an app open ad currently showing
            // and an ad is available.
            if (showing) return;
            if (!isAdsAvaToShow()) {
                onAdShowCompleteListener.onAdDisplayComplete();
                loadTheHavingAd(activity);
                return;
            }
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            showing = false;
                            onAdShowCompleteListener.onAdDisplayComplete();
                            loadTheHavingAd(activity);
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            showing = false;
                            onAdShowCompleteListener.onAdDisplayComplete();
                            loadTheHavingAd(activity);
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {showing = true;}
                    });
            // Set before show() so that a second showAd arriving before
            // onAdShowedFullScreenContent returns early.
            showing = true;
            appOpenAd.show(activity);
        }

        /**
         * Example: an ad loaded 3 h 59 min ago counts as available, but one loaded exactly
         * 14,400,000 ms ago does not, since the difference must be strictly smaller.
         */
        public boolean isAdsAvaToShow() {
            // A loaded ad counts as available for four hours.
            return appOpenAd != null && (new Date()).getTime() - loadTime < 14400000L;
        }
    }


}

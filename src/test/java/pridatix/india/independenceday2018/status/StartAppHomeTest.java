/*
 * Robolectric tests of MainVIDApp and the home screen, driven through the default
 * SharedPreferences, where each test writes the ad ids, pacing and slot settings it needs before
 * building the activity it checks. Time is moved by hand on the main looper through idle, and
 * results are read from the toast, dialog and started-activity records Robolectric keeps. The
 * tests cover the app-open ad shown when the process comes to the foreground, the interstitial
 * gate's pacing by count and by time, the home screen's link checks and clipboard offers, the
 * cards and the screens they open, the native ad slot, a banner that falls back to a native ad,
 * and Back.
 */
package pridatix.india.independenceday2018.status;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pridatix.india.independenceday2018.status.Activities.AppSettings;
import pridatix.india.independenceday2018.status.Activities.HowToDownloadVideos;
import pridatix.india.independenceday2018.status.Activities.VideoDownload;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;

/**
 * Process start with the app-open ad on coming to the foreground, the interstitial gate
 * MainVIDApp.ShowOwnAdsOnApp, and the home screen (paste, refused downloads, the offered link, cards,
 * ad slot and Back).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppHomeTest {
    /**
     * Cast to MainVIDApp so the tests can read and set its ad fields directly.
     */
    private final MainVIDApp app = (MainVIDApp) RuntimeEnvironment.getApplication();
    /**
     * Ad ids and pacing are read from these preferences; commit writes synchronously, so a value
     * is in place before the next call reads it.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);

    /**
     * The process goes to the background and back. Robolectric runs no startup provider, so the
     * process owner is moved here; MainVIDApp gets ON_START through MainVIDApp_LifecycleAdapter.
     */
    private static void comeToForeground() {
        // The cast lets the test set states directly; going down to CREATED and back up to STARTED
        // dispatches ON_STOP and then ON_START, which is the background-to-foreground move.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.setCurrentState(Lifecycle.State.CREATED);
        process.setCurrentState(Lifecycle.State.STARTED);
    }

    @Test
    public void processStartPreparesTheAppAndForegroundShowsAppOpenAdOffSplashAndHome() throws Exception {
        assertSame(app, MainVIDApp.getInstance());
        assertTrue(MainVIDApp.unwantedWords.contains("youtube.com"));
        assertTrue(MainVIDApp.regexPatterns.length > 0);
        assertNotNull(PumpAllVIDData.getConnectionFactory());
        assertNotNull(app.appOpenManager);
        // The manifest's startup provider carries ProcessLifecycleInitializer's meta-data, which
        // on a device drives the process owner that comeToForeground moves by hand here.
        assertTrue(app.getPackageManager().getProviderInfo(new ComponentName(app, InitializationProvider.class),
                PackageManager.GET_META_DATA).metaData.containsKey(ProcessLifecycleInitializer.class.getName()));

        prefs.edit().putString("openad_id_app", "open-1").commit();
        // With an id set, the load completes once the looper runs, leaving an ad in appOpenAd.
        app.appOpenManager.loadTheHavingAd(app);
        idle(0);
        Object ad = app.appOpenManager.appOpenAd;
        assertNotNull(ad);
        // No id from now on, so an ad that is shown is gone afterwards.
        prefs.edit().putString("openad_id_app", "").commit();

        Robolectric.buildActivity(AppMainActivity.class).setup();
        comeToForeground();
        idle(0);
        // Coming to the foreground over the home screen leaves the same ad object in place.
        assertSame("home only preloads", ad, app.appOpenManager.appOpenAd);

        Robolectric.buildActivity(HowToDownloadVideos.class).setup();
        comeToForeground();
        idle(0);
        // Over another screen the ad is shown and used up; with the id now empty no new ad
        // replaces it, so the field stays null.
        assertNull("shown over another screen", app.appOpenManager.appOpenAd);
        assertFalse(app.appOpenManager.showing);

        // While the ad is up a second show waits.
        prefs.edit().putString("openad_id_app", "open-2").commit();
        app.appOpenManager.loadTheHavingAd(app);
        HowToDownloadVideos under = Robolectric.buildActivity(HowToDownloadVideos.class).setup().get();
        idle(100);
        boolean[] done = new boolean[2];
        app.appOpenManager.showAd(under, () -> done[0] = true);
        // Only the first posted task runs, so the first show is under way and showing is true when
        // the second show is asked for.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(app.appOpenManager.showing);
        app.appOpenManager.showAd(under, () -> done[1] = true);
        idle(0);
        assertTrue(done[0]);
        // The second callback never runs: a show asked for while an ad is up waits and is not
        // completed by dismissing the first.
        assertFalse(done[1]);
        assertFalse(app.appOpenManager.showing);
    }

    /** Calls the gate once and tells whether an interstitial was shown; checks the one report. */
    private boolean gate(AppSettings host, List<Integer> reports) {
        Object before = app.interstitialAd;
        int count = reports.size();
        app.ShowOwnAdsOnApp(host, reports::add);
        // If the gate reports synchronously, nothing was shown; a shown ad holds its report back
        // until the ad is dismissed.
        boolean waits = reports.size() == count;
        idle(0);
        assertEquals(count + 1, reports.size());
        assertEquals(54, (int) reports.get(count));
        // A shown ad is replaced by a fresh load, so a new interstitialAd object marks a show.
        boolean shown = before != null && app.interstitialAd != before;
        assertEquals("the report waits for dismissal only when shown", shown, waits);
        return shown;
    }

    @Test
    public void interstitialGatePacesByCountAndTimeAndReportsOnce() {
        // Pacing is set to 100 s and to every third call.
        prefs.edit().putString("main_id_app", "inter-1").putInt("ad_timing", 100).putInt("ad_counting", 3).commit();
        AppSettings host = Robolectric.buildActivity(AppSettings.class).setup().get();
        List<Integer> reports = new ArrayList<>();
        assertFalse("nothing loaded yet: reports and loads", gate(host, reports));
        assertNotNull(app.interstitialAd);

        // Within the 100 s, the calls after the first load show on every third call: shown,
        // skipped, skipped, shown, skipped.
        boolean[] expected = {true, false, false, true, false};
        for (boolean show : expected) assertEquals(show, gate(host, reports));

        // More than ad_timing seconds since the last ad: the count starts over and the ad shows.
        MainVIDApp.lastAdShownTime = System.currentTimeMillis() - 101_000;
        assertTrue(gate(host, reports));
        assertFalse(gate(host, reports));

        // ad_timing 0 turns pacing off.
        prefs.edit().putInt("ad_timing", 0).commit();
        // Both calls show, so each call shows an ad while pacing is off.
        assertTrue(gate(host, reports));
        assertTrue(gate(host, reports));

        // A finishing activity only gets its report.
        Object ad = app.interstitialAd;
        host.finish();
        app.ShowOwnAdsOnApp(host, reports::add);
        assertEquals(54, (int) reports.get(reports.size() - 1));
        // The ad is untouched, so nothing was shown to the finishing activity.
        assertSame(ad, app.interstitialAd);
        app.ShowOwnAdsOnApp(null, reports::add);
        // Twelve reports: ten from gate (1 + 5 + 2 + 2) and one each from the finishing host and
        // the null host.
        assertEquals(12, reports.size());
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks due by then; idle(0) runs only
     * what is already due.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private AppMainActivity home() {
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // The 200 ms let the tasks the screen posts on start run, such as the clipboard check that
        // may open a dialog.
        idle(200);
        return home;
    }

    private String clickDownloadWith(AppMainActivity home, String link) {
        home.linkInput.setText(link);
        home.findViewById(R.id.downloadRl).performClick();
        // The latest toast's text, or null when no toast was shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pasteAndEachRefusedDownloadHasItsOwnMessage() {
        AppMainActivity home = home();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://example.com/v/1"));
        home.findViewById(R.id.paste).performClick();
        assertEquals("https://example.com/v/1", home.linkInput.getText().toString());

        assertEquals("Paste link to download video", clickDownloadWith(home, "  "));
        // Blank input and text that is not a URL each get their own toast.
        assertEquals("Please Enter valid URL", clickDownloadWith(home, "example dot com"));

        ShadowToast.reset();
        // A YouTube link shows no toast; it is refused with a dialog instead, dismissed by its
        // gotIt button.
        assertNull(clickDownloadWith(home, "https://m.youtube.com/watch?v=abc"));
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.gotIt).performClick();
        assertFalse(refused.isShowing());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("No Internet", clickDownloadWith(home, "https://example.com/v/1"));
        // With no active network, the processing view is never shown.
        assertEquals(View.GONE, home.findViewById(R.id.processUrl).getVisibility());
    }

    private Dialog resumeAfter(ActivityController<AppMainActivity> home, long millis) {
        // Moving the last check back by millis makes the resume see that much time passed; a
        // returned dialog that is the same object as before means no new offer.
        home.get().lastClipCheck = System.currentTimeMillis() - millis;
        home.pause().resume();
        idle(200);
        return ShadowDialog.getLatestDialog();
    }

    private static String offered(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.linkTxt)).getText().toString();
    }

    @Test
    public void aLinkFromTheIntentIsOfferedFirstThenANewClipboardLink() {
        // A link passed in the "other_link" extra is offered in a dialog as soon as the screen
        // starts.
        Intent start = new Intent(app, AppMainActivity.class).putExtra("other_link", "https://example.com/shared");
        ActivityController<AppMainActivity> home = Robolectric.buildActivity(AppMainActivity.class, start).setup();
        idle(200);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("https://example.com/shared", offered(first));
        first.findViewById(R.id.close).performClick();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://example.com/copied"));
        // 11 s is past the 10 s gap, so the resume scans again and offers the newly copied link.
        Dialog second = resumeAfter(home, 11_000);
        assertEquals("https://example.com/copied", offered(second));
        // The dialog's download button puts the offered link into the input field.
        second.findViewById(R.id.downloadRl).performClick();
        assertEquals("https://example.com/copied", home.get().linkInput.getText().toString());
    }

    @Test
    public void newClipboardLinkIsOfferedOnResumeOnlyOnce() {
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://example.com/a"));
        ActivityController<AppMainActivity> home = Robolectric.buildActivity(AppMainActivity.class).setup();
        idle(200);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("https://example.com/a", offered(first));
        first.findViewById(R.id.close).performClick();
        assertFalse(first.isShowing());
        // Closing the offer leaves the input empty.
        assertEquals("", home.get().linkInput.getText().toString());
        // Later resumes scan only when more than 10 s have passed since the last scan.
        assertSame("the same link is not offered again", first, resumeAfter(home, 11_000));
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://example.com/b"));
        // The clipboard changed, but at 5 s no scan runs.
        assertSame("no scan within 10 s", first, resumeAfter(home, 5_000));
        Dialog second = resumeAfter(home, 11_000);
        assertEquals("https://example.com/b", offered(second));
        second.findViewById(R.id.downloadRl).performClick();
        assertEquals("https://example.com/b", home.get().linkInput.getText().toString());
    }

    /** Clicks the view on a new home screen; returns the screen it opens and its "type" extra. */
    private String open(int id, boolean homeStays) {
        AppMainActivity home = home();
        home.findViewById(id).performClick();
        idle(100);
        assertEquals(!homeStays, home.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " " + next.getStringExtra("type");
    }

    @Test
    public void cardsOpenTheirScreensThroughTheAdGateWherePrefsSaySo() {
        // The download and both browser cards finish home; the other cards open their screen and
        // leave it.
        assertEquals(".Activities.VideoDownload null", open(R.id.downRL, false));
        assertEquals(".Activities.WebBrowser null", open(R.id.browseRL, false));
        assertEquals(".Activities.WebBrowser null", open(R.id.tvtv, false));
        assertEquals(".Activities.HowToDownloadVideos null", open(R.id.htd, true));
        assertEquals(".Activities.WhatsAppStatus null", open(R.id.whatsappLL, true));
        assertEquals(".Activities.LinksSocialMedia Facebook", open(R.id.facebookLL, true));
        assertEquals(".Activities.LinksSocialMedia Instagram", open(R.id.instagramLL, true));
        assertEquals(".Activities.AppSettings null", open(R.id.settings, true));
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        // Back on the settings screen closes it.
        settings.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(settings.isFinishing());

        // bottom_show_ads 1 with an interstitial ready: the ad shows before the screen opens.
        prefs.edit().putInt("bottom_show_ads", 1).putString("main_id_app", "inter-1").commit();
        AppMainActivity home = home();
        MainVIDApp.getInstance().lastInterstitialFailTime = 0; // the 5 s wait after the failed loads above
        // Loads an interstitial so the gate has an ad ready when the card is clicked.
        MainVIDApp.getInstance().LoadAdsOverTheApp(home);
        idle(100);
        home.findViewById(R.id.downRL).performClick();
        // Nothing has started right after the click, because the ad is shown first; the screen
        // opens after it.
        assertNull(shadowOf(app).peekNextStartedActivity());
        idle(100);
        assertNotEquals(0, MainVIDApp.lastAdShownTime);
        assertEquals(".Activities.VideoDownload", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void nativeAdSlotFollowsDashNativeStatus() {
        // status, small id, big id -> slot shown, layout with media
        Object[][] cases = {{0, "n-1", "b-1", false, false}, {1, "n-1", "", true, false},
                {1, "", "b-1", false, false}, {2, "", "b-1", true, true}, {3, "n-1", "", false, false},
                {3, "", "b-1", true, true}};
        // In these cases the slot shows for status 1 with the small id, status 2 with the big id,
        // and status 3 only with the big id; the big id gives the layout with media.
        for (Object[] c : cases) {
            prefs.edit().putInt("ad_dash_native_status", (Integer) c[0]).putString("home_id_native", (String) c[1])
                    .putString("home_id_native_big", (String) c[2]).commit();
            AppMainActivity home = home();
            String label = Arrays.toString(c);
            boolean shown = (Boolean) c[3];
            assertEquals(label, shown ? View.VISIBLE : View.GONE, home.findViewById(R.id.ad_holder).getVisibility());
            ViewGroup slot = home.findViewById(R.id.place_ad);
            // A shown slot holds exactly one NativeAdView.
            assertEquals(label, shown, slot.getChildCount() == 1 && slot.getChildAt(0) instanceof NativeAdView);
            if (shown) assertEquals(label, c[4], slot.getChildAt(0).findViewById(R.id.ad_media) != null);
        }
    }

    @Test
    public void aScreenBannerThatFailsToLoadGivesWayToTheNativeAd() throws Exception {
        VideoDownload screen = Robolectric.buildActivity(VideoDownload.class).setup().get();
        idle(100);
        assertNull(screen.nativeAd);
        screen.loadBannerAd("banner-1", "native-1", 1);
        // The listener is private in AdView; reading it lets the test report a failed load (code
        // 3) to the listener loadBannerAd installed.
        Field listener = AdView.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(screen.mAdView)).onAdFailedToLoad(new LoadAdError(3, "No fill"));
        idle(100);
        // The failed banner makes way for a native ad placed in the same slot.
        assertNotNull(screen.nativeAd);
        assertTrue(((ViewGroup) screen.findViewById(R.id.place_ad)).getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void backShowsExitSheetWithExitAdElsePressAgainToExit() {
        AppMainActivity home = home();
        home.onBackPressed();
        assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // Without an exit ad id, the first Back only shows a toast and the second closes the
        // screen.
        assertTrue(home.isFinishing());

        prefs.edit().putString("exit_app_native_id", "exit-1").commit();
        home = home();
        home.onBackPressed();
        idle(100);
        // With an exit native id, Back opens a bottom sheet holding the native ad; its exit button
        // closes both the sheet and home.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(((ViewGroup) sheet.findViewById(R.id.place_ad)).getChildAt(0) instanceof NativeAdView);
        sheet.findViewById(R.id.btnExit).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(home.isFinishing());
    }
}

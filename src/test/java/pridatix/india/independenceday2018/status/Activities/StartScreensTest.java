/*
 * Drives the start flow under Robolectric. The splash fetches settings from a local BackendStub or
 * from the shared test backend, stores them as preferences and routes to onboarding, to home or
 * nowhere, and the tests then follow the onboarding, how-to, rating and feedback screens.
 * backendWith rewrites the stub's settings between splash runs, and tearDown stops the stub and
 * clears the base URL property and the cached retrofit. Network state is switched through the
 * ConnectivityManager shadow, and pager pages are advanced by drawing frames by hand.
 */
package pridatix.india.independenceday2018.status.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import backend.BackendStub;

import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.AppTestSupport;
import pridatix.india.independenceday2018.status.HTTPs.HTTPServerClientSide;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

/**
 * The splash (backend settings, routing, refusal, offline, unreachable backend, shared links),
 * onboarding, the how-to pages, and the rating dialog leading to feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private BackendStub stub;
    private File file;
    private AppSplash splash;

    @After
    public void tearDown() {
        if (stub != null) stub.stop();
        // Both the property and the cached retrofit field are reset, so the next test builds its
        // client against its own base URL.
        System.clearProperty("api.base.url");
        HTTPServerClientSide.retrofit = null;
    }

    /** Own stand-in; the settings file holds these "key=value" lines and is read on every request. */
    private void backendWith(String... settings) throws Exception {
        // Each setting is prefixed with the package name and a dot, so "a=1" and "b=2" become
        // "<pkg>.a=1" and "<pkg>.b=2" on separate lines.
        String pkg = app.getPackageName() + ".";
        Files.write(file.toPath(), (pkg + String.join("\n" + pkg, settings)).getBytes("UTF-8"));
        // The stub starts only once, on a free port asked for with 0; later calls only rewrite the
        // file.
        if (stub == null) {
            stub = BackendStub.start(0, file);
            pointAt(stub.baseUrl());
        }
    }

    private static void pointAt(String baseUrl) {
        // The property sets the base URL, and clearing retrofit drops any client already built for
        // an earlier one.
        System.setProperty("api.base.url", baseUrl);
        HTTPServerClientSide.retrofit = null;
    }

    /** Starts the splash with the intent and returns the screen it opens (null if it only closes). */
    private Intent runSplash(Intent intent, int seconds) {
        splash = Robolectric.buildActivity(AppSplash.class, intent).setup().get();
        // Stops on a started screen, a closing splash or the timeout; an empty queue then gives
        // null.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null || splash.isFinishing(), seconds);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // The greedy pattern strips everything through the last dot, so "a.b.AppMainActivity"
        // gives "AppMainActivity".
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private Intent launcher() {
        // The manifest's launch intent, which starts the splash as a tap on the app icon does.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void settingsAreStoredThenOnboardingFirstHomeLaterAndOtherResultCodeCloses() throws Exception {
        file = tmp.newFile();
        backendWith("ad_show_time_ht=30", "ad_show_click_ht=3", "dash_as_type_ht=2", "bottom_show_ads_ht=1",
                "splash_on_ht=1", "ad_dash_native_big_id_ht=big-1");
        // A first launch goes to onboarding with doWeShow true.
        Intent next = runSplash(launcher(), 20);
        assertEquals("AppDataStart", screen(next));
        assertTrue(next.getBooleanExtra("doWeShow", false));
        assertTrue(splash.isFinishing());
        // Backend keys are stored under other preference names: ad_show_time_ht as ad_timing,
        // ad_show_click_ht as ad_counting, dash_as_type_ht as ad_dash_native_status.
        assertEquals(30, prefs.getInt("ad_timing", 0));
        assertEquals(3, prefs.getInt("ad_counting", 0));
        assertEquals(2, prefs.getInt("ad_dash_native_status", 0));
        assertEquals(1, prefs.getInt("bottom_show_ads", 0));
        assertEquals("big-1", prefs.getString("home_id_native_big", null));
        // An id the backend does not send is stored as an empty string rather than left absent.
        assertEquals("", prefs.getString("main_id_app", null));
        // A second launch with the same settings goes straight home with an empty other_link.
        next = runSplash(launcher(), 20);
        assertEquals("AppMainActivity", screen(next));
        assertEquals("", next.getStringExtra("other_link"));

        // With a splash ad id the interstitial is shown (and its dismissal counted) before home.
        backendWith("splash_on_ht=1", "ad_splash_id_ht=splash-1", "ad_show_time_ht=100", "ad_show_click_ht=4");
        assertEquals("AppMainActivity", screen(runSplash(launcher(), 20)));
        assertNotEquals(0, MainVIDApp.lastAdShownTime);
        assertEquals("a threshold of 4 adds 2", 2, MainVIDApp.adCounter);

        // The stand-in answers rescode_ht 0 to a wrong htvalid hash as well.
        backendWith("rescode_ht=0", "ad_show_time_ht=45", "ad_show_click_ht=3");
        // That answer makes the splash close without opening anything and without storing the new
        // values, so ad_timing keeps the 100 from the run before.
        assertNull(runSplash(launcher(), 20));
        assertTrue(splash.isFinishing());
        assertEquals(100, prefs.getInt("ad_timing", 0));
    }

    @Test
    public void offlineShowsRetryCardAndRetryFetchesAgain() throws Exception {
        AppTestSupport.useBackend();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The online network info is kept so it can be restored before the last retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the splash neither opens a screen nor closes within 2 seconds; it shows the
        // retry card instead.
        assertNull(runSplash(launcher(), 2));
        View card = splash.findViewById(R.id.noInternetCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertFalse(splash.isFinishing());

        splash.findViewById(R.id.retry).performClick();
        // Retrying while still offline keeps the card showing.
        assertEquals(View.VISIBLE, card.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        splash.findViewById(R.id.retry).performClick();
        // Once online, retry hides the card at once, and the fetch then leads to onboarding.
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20));
        assertEquals("AppDataStart", screen(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void unreachableBackendStoresDefaultsAndStillMovesOn() throws Exception {
        int port;
        // Binding port 0 on loopback gets a free port, and closing the socket right away leaves
        // nothing listening there, so connecting is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + port + "/");
        Intent next = runSplash(launcher(), 30);
        assertEquals("AppDataStart", screen(next));
        // A failed fetch still moves on. The default of true in this check proves doWeShow is
        // really present as false, and ad_timing 100, ad_counting 4 and splash_ad_on 1 are stored.
        assertFalse(next.getBooleanExtra("doWeShow", true));
        assertEquals(100, prefs.getInt("ad_timing", 0));
        assertEquals(4, prefs.getInt("ad_counting", 0));
        assertEquals(1, prefs.getInt("splash_ad_on", 0));
    }

    @Test
    public void openNextScreenRoutesByModeAdAndLaunch() {
        // Offline, each splash built below stops at its retry card, so only the openNextScreen
        // calls do any routing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // mode, no ad, session, idea_inter_id -> screen, doWeShow (null: home with the link)
        Object[][] cases = {
                {1, true, 1, "", AppDataStart.class, true},
                {1, true, 2, "inter-1", AppDataStart.class, true},
                {1, false, 1, "inter-1", AppDataStart.class, false},
                {2, false, 1, "", AppDataStart.class, false},
                {2, true, 2, "", AppMainActivity.class, null},
                {0, true, 1, "inter-1", AppMainActivity.class, null},
        };
        for (Object[] c : cases) {
            prefs.edit().putString("idea_inter_id", (String) c[3]).commit();
            AppSplash s = Robolectric.buildActivity(AppSplash.class, launcher()).setup().get();
            s.adMode = (Integer) c[0];
            s.noAdToShow = (Boolean) c[1];
            s.sessionCount = (Integer) c[2];
            s.deepLink = "https://example.com/v/9";
            // Called twice to show that it routes only once: afterwards the queue must hold
            // exactly one started screen.
            s.openNextScreen();
            s.openNextScreen();
            Intent next = shadowOf(app).getNextStartedActivity();
            String label = Arrays.toString(c);
            assertEquals(label, ((Class<?>) c[4]).getSimpleName(), screen(next));
            // The default passed is the opposite of the expected value, so a missing extra fails
            // the check.
            if (c[5] != null) assertEquals(label, c[5], next.getBooleanExtra("doWeShow", !(Boolean) c[5]));
            else assertEquals(label, s.deepLink, next.getStringExtra("other_link"));
            assertNull(label, shadowOf(app).getNextStartedActivity());
            assertTrue(label, s.isFinishing());
        }
    }

    @Test
    public void sharedLinkReachesHomeAndItsDialogFillsTheLinkBox() throws Exception {
        AppTestSupport.useBackend();
        prefs.edit().putInt("app_session_count", 1).commit();
        String link = "https://example.com/watch/42";
        // The shared text has spaces around the link, and home must receive it trimmed.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, " " + link + " ");
        // The manifest must send a text/plain ACTION_SEND to the splash.
        assertEquals(AppSplash.class.getName(),
                app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);
        Intent home = runSplash(share.setClass(app, AppSplash.class), 20);
        assertEquals("AppMainActivity", screen(home));
        assertEquals(link, home.getStringExtra("other_link"));

        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, home).setup().get();
        // Home shows a dialog with the link; pressing its download closes the dialog and copies
        // the link into the input.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(link, ((TextView) dialog.findViewById(R.id.linkTxt)).getText().toString());
        dialog.findViewById(R.id.downloadRl).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(link, main.linkInput.getText().toString());

        // A VIEW intent passes its data URI as the link, while shared text with no URL in it gives
        // an empty other_link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/v/7")).setClass(app, AppSplash.class);
        assertEquals("https://example.com/v/7", runSplash(view, 20).getStringExtra("other_link"));
        Intent words = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "look at this").setClass(app, AppSplash.class);
        assertEquals("", runSplash(words, 20).getStringExtra("other_link"));
    }

    private static void idle(int millis) {
        // Advances the main looper's clock, running the posted work that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Clicks, then draws frames: the page counters follow onPageScrolled, which ViewPager reports
     * from computeScroll while drawing, and Robolectric draws no frames by itself.
     */
    private static void clickAndScroll(Activity activity, int id) {
        activity.findViewById(id).performClick();
        View decor = activity.getWindow().getDecorView();
        // 40 frames of 16 ms cover about 640 ms of scrolling, each drawing into a 4x4 bitmap so
        // that computeScroll runs.
        for (int i = 0; i < 40; i++) {
            idle(16);
            decor.draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Onboarding as the splash opens it, with idea_inter_id as given; Next to the last page. */
    private AppDataStart onboardingToLastPage(String interId) {
        // The interstitial id decides whether an interstitial comes before home at the last page.
        prefs.edit().putString("idea_inter_id", interId).commit();
        AppDataStart start = Robolectric.buildActivity(AppDataStart.class,
                new Intent(app, AppDataStart.class).putExtra("doWeShow", true)).setup().get();
        // Three pages, with one dot for each.
        assertEquals(3, start.viewPager.getAdapter().getCount());
        assertEquals(3, start.sliderDotspanel.getChildCount());
        clickAndScroll(start, R.id.button);
        assertEquals("Video Download Free of Watermark", text(start, R.id.txtHeading));
        clickAndScroll(start, R.id.button);
        // pageNumber counts from zero, so two Next clicks reach page 2, the last one.
        assertEquals(2, start.pageNumber);
        assertEquals("High-Speed Downloads", text(start, R.id.txtHeading));
        return start;
    }

    @Test
    public void onboardingWalksThreePagesThenHomeThroughTheInterstitial() {
        AppDataStart start = onboardingToLastPage("inter-1");
        start.findViewById(R.id.button).performClick();
        // The last Next shows a loader while the interstitial is in progress.
        assertTrue(start.loaderDialog.isShowing());
        // Three seconds let the loader, the interstitial and its dismissal run before home opens.
        idle(3000);
        assertNotEquals("the interstitial was shown and dismissed", 0, MainVIDApp.lastAdShownTime);
        assertFalse(start.loaderDialog.isShowing());
        assertEquals("AppMainActivity", screen(shadowOf(app).getNextStartedActivity()));
        assertTrue(start.isFinishing());

        // lastAdShownTime is static, so it is set back to zero here before the run without an id.
        MainVIDApp.lastAdShownTime = 0;
        onboardingToLastPage("").findViewById(R.id.button).performClick();
        assertEquals("AppMainActivity", screen(shadowOf(app).getNextStartedActivity()));
        assertEquals("no interstitial without its id", 0, MainVIDApp.lastAdShownTime);
    }

    @Test
    public void howToHasFourPagesAndGotItCloses() {
        HowToDownloadVideos help = Robolectric.buildActivity(HowToDownloadVideos.class).setup().get();
        assertEquals(4, help.pager.getAdapter().getCount());
        assertEquals(4, help.dotsLayout.getChildCount());
        // The headings of pages 2 and 3, each reached by one Next.
        String[] headings = {"2. Initiate video playback by clicking on the video.", "3. Click the identified button."};
        for (String heading : headings) {
            clickAndScroll(help, R.id.helpButton);
            assertEquals(heading, text(help, R.id.helpHeading));
            assertEquals("Next", text(help, R.id.nextTxt));
        }
        clickAndScroll(help, R.id.helpButton);
        // The third click reaches currentPage 3, the last of four, where the button reads Got It
        // and the heading is hidden.
        assertEquals(3, help.currentPage);
        assertEquals("Got It", text(help, R.id.nextTxt));
        assertEquals(View.INVISIBLE, help.findViewById(R.id.helpHeading).getVisibility());
        assertFalse(help.isFinishing());
        // On the last page the same button finishes the screen.
        help.findViewById(R.id.helpButton).performClick();
        assertTrue(help.isFinishing());
    }

    /** Shows the rating dialog on a screen, picks the stars and presses its button. */
    private Intent rate(int stars) {
        // The settings screen only hosts the dialog.
        AppSettings screen = Robolectric.buildActivity(AppSettings.class).setup().get();
        UtilsDataVID.showRateAppDialog(screen, false, "from_paste");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rateStars)).setRating(stars);
        dialog.findViewById(R.id.rateSubmit).performClick();
        assertFalse(dialog.isShowing());
        // The started intent shows where the rating led.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lowRatingOpensFeedbackWhoseSubmitAnswersEachCase() {
        // Five stars open the store page for this package.
        Intent store = rate(5);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Three stars open AppFeedback, with the rating carried in its page_url extra.
        Intent feedback = rate(3);
        assertEquals("AppFeedback", screen(feedback));
        assertEquals("user_rating_3", feedback.getStringExtra("page_url"));

        AppFeedback screen = Robolectric.buildActivity(AppFeedback.class, feedback).setup().get();
        View submit = screen.findViewById(R.id.submitBtn);
        // Submitting empty feedback only raises a toast.
        submit.performClick();
        assertEquals(app.getString(R.string.plz_write_feedback), ShadowToast.getTextOfLatestToast());

        screen.feedbackText.setText("Works well");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, submitting toasts and the button stays visible.
        submit.performClick();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, submit.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Online, the button hides behind the progress bar; after 1600 ms the success toast
        // appears, the text is cleared and the screen finishes.
        submit.performClick();
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        assertEquals(View.GONE, submit.getVisibility());
        assertFalse(screen.isFinishing());
        idle(1600);
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertEquals("", screen.feedbackText.getText().toString());
        assertTrue(screen.isFinishing());
    }
}

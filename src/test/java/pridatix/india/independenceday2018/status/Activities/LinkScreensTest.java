/*
 * Drives the link screens under Robolectric, opened from the home cards or from a direct intent.
 * The tests cover pasting a link, the link checks, the sponsor card and the back-press ad gate,
 * then the quality screen from probing its rows to a queued download. home and screen build the
 * two kinds of starting screen, and pasteAndDownload chains a link screen to the VideoFileQuality
 * it starts, so each test reads as one user path. Tests that fetch pages call
 * AppTestSupport.useBackend first.
 */
package pridatix.india.independenceday2018.status.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import pridatix.india.independenceday2018.status.Adapters.VideoQualityAdapter.VideoQualityViewHolder;
import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.AppTestSupport;
import pridatix.india.independenceday2018.status.LinkPages;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;
import pridatix.india.independenceday2018.status.R;

/**
 * The Facebook, Instagram and URL link screens, and VideoFileQuality from
 * its rows to a queued download.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Home is started as the splash starts it when there is no shared link, with an empty
     * other_link extra.
     */
    private AppMainActivity home() {
        return Robolectric.buildActivity(AppMainActivity.class, new Intent(app, AppMainActivity.class).putExtra("other_link", "")).setup().get();
    }

    /**
     * Builds a link screen straight from its type extra, skipping home, for the URL screen and the
     * check test.
     */
    private LinksSocialMedia screen(String type) {
        return Robolectric.buildActivity(LinksSocialMedia.class, new Intent(app, LinksSocialMedia.class).putExtra("type", type)).setup().get();
    }

    /** The link screen home opens for the given card. */
    private LinksSocialMedia fromHome(int card) {
        AppMainActivity home = home();
        home.findViewById(card).performClick();
        assertTrue(idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10));
        // The for-result record of the card's start is discarded, and the intent taken on the next
        // line is what builds the link screen.
        shadowOf(home).getNextStartedActivityForResult();
        return Robolectric.buildActivity(LinksSocialMedia.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Pastes the link from the clipboard, taps Download and opens the quality screen it starts. */
    private VideoFileQuality pasteAndDownload(LinksSocialMedia screen, String link) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        // Paste reads the primary clip, and the next line requires the input to equal the
        // clipboard text exactly.
        screen.findViewById(R.id.paste).performClick();
        assertEquals(link, screen.linkInput.getText().toString());
        screen.findViewById(R.id.downloadRl).performClick();
        // Download works in the background, so the test waits up to 20 seconds for the quality
        // screen to be started, and the link serves as the failure message.
        assertTrue(link, idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 20));
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(8845, opened.requestCode);
        assertEquals("paste_link", opened.intent.getStringExtra("type_"));
        // Once the quality screen is started the progress layout is hidden again, so going back
        // shows the idle screen.
        assertEquals(View.GONE, screen.processUrlLayout.getVisibility());
        // The quality screen is built from the very intent the link screen sent, so it sees the
        // paste_link type.
        return Robolectric.buildActivity(VideoFileQuality.class, opened.intent).setup().get();
    }

    @Test
    public void linkScreensShowTheirTypeAndOpenTheQualities() throws Exception {
        AppTestSupport.useBackend();
        LinksSocialMedia facebook = fromHome(R.id.facebookLL);
        assertEquals("Facebook", facebook.platformName.getText().toString());
        assertEquals(R.drawable.facebook_ic, shadowOf(facebook.sponsorImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, facebook.howToLayout.getVisibility());
        // Both ad images load asynchronously, so the test waits for both drawables before pasting.
        assertTrue(idleUntil(() -> facebook.firstAdImage.getDrawable() != null && facebook.secondAdImage.getDrawable() != null, 10));
        // The Facebook path reaches the quality screen with the two links v720.mp4 and v480.mp4,
        // in that order.
        assertEquals("v720.mp4 v480.mp4", LinkPages.ends(pasteAndDownload(facebook, LinkPages.pb()).videoLinks));
        // Back from the quality screen asks for a rating.
        shadowOf(facebook).receiveResult(new Intent(facebook, VideoFileQuality.class), Activity.RESULT_CANCELED, null);
        // A canceled result from the quality screen is enough to raise the rating dialog, which is
        // recognised by its rateStars view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rateStars));

        LinksSocialMedia instagram = fromHome(R.id.instagramLL);
        assertEquals("Instagram", instagram.platformName.getText().toString());
        assertEquals(R.drawable.instagram_img, shadowOf(instagram.sponsorImage.getDrawable()).getCreatedFromResId());
        // The backend's 720, 720, 360, 0, 0: the second 720 is dropped, the order reversed.
        assertEquals("e.mp4 d.mp4 c360.mp4 a720.mp4", LinkPages.ends(pasteAndDownload(instagram, LinkPages.backendOnly()).videoLinks));

        LinksSocialMedia url = screen("URL");
        // The URL type pads its title with spaces and hides both the sponsor card and the how-to.
        assertEquals(" URL ", url.platformName.getText().toString());
        assertEquals(View.GONE, url.sponsorLayout.getVisibility());
        assertEquals(View.GONE, url.howToLayout.getVisibility());
        // The URL screen is typed into directly; a page without a video must show the error and
        // start nothing.
        url.linkInput.setText(LinkPages.noVideo());
        url.findViewById(R.id.downloadRl).performClick();
        assertTrue(idleUntil(() -> url.error.getVisibility() == View.VISIBLE, 20));
        assertEquals(View.GONE, url.processUrlLayout.getVisibility());
        assertNull(shadowOf(url).getNextStartedActivityForResult());
    }

    @Test
    public void linkScreensCheckTheLinkAsHomeDoes() throws Exception {
        AppTestSupport.useBackend();
        AppMainActivity home = home();
        LinksSocialMedia screen = screen("Facebook");
        // The same four inputs go through home and through a link screen, so both must apply the
        // same checks in the same order.
        TextView[] inputs = {home.linkInput, screen.linkInput};
        // Each pair holds an input and the toast it must raise; null means a dialog with a gotIt
        // button instead of a toast.
        String[][] checks = {{"  ", "Paste link to download video"}, {"video at example dot com", "Please Enter valid URL"},
                {"https://m.youtube.com/watch?v=1", null}, {LinkPages.pb(), "No Internet"}};
        // Offline, the blank, malformed and third inputs still get their own answers, so those
        // checks come before the network check, and only the last link reaches No Internet.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < inputs.length; i++) {
            // Index 0 uses home's input and download button, and index 1 uses the link screen's.
            View download = (i == 0 ? home : screen).findViewById(R.id.downloadRl);
            for (String[] check : checks) {
                // The resets keep a toast or dialog left by an earlier check from passing the next
                // one.
                ShadowToast.reset();
                ShadowDialog.reset();
                inputs[i].setText(check[0]);
                download.performClick();
                if (check[1] == null) {
                    assertNotNull(check[0], ShadowDialog.getLatestDialog().findViewById(R.id.gotIt));
                } else {
                    assertEquals(check[0], check[1], ShadowToast.getTextOfLatestToast());
                }
            }
        }
        // No check got as far as processing, so both progress layouts stay hidden.
        assertEquals(View.GONE, home.processLayout.getVisibility());
        assertEquals(View.GONE, screen.processUrlLayout.getVisibility());
    }

    @Test
    public void sponsorCardLaunchesItsAppOrSaysItIsMissing() {
        LinksSocialMedia instagram = fromHome(R.id.instagramLL);
        // Nothing is installed yet, so the card only toasts and starts no activity.
        instagram.sponsorLayout.performClick();
        assertEquals("Instagram App is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(instagram).getNextStartedActivity());
        // Each fake package gets a Main activity with a MAIN/LAUNCHER filter, so the package
        // manager can resolve a launch intent for it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : new String[]{"com.instagram.lite", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, "Main"));
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, "Main"), launcher);
        }
        instagram.sponsorLayout.performClick();
        // The Instagram card opens com.instagram.lite, one of the two packages installed above.
        assertEquals("com.instagram.lite", shadowOf(instagram).getNextStartedActivity().getComponent().getPackageName());
        LinksSocialMedia facebook = fromHome(R.id.facebookLL);
        facebook.sponsorLayout.performClick();
        assertEquals("com.facebook.katana", shadowOf(facebook).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void backGoesThroughTheAdGateWhenTheSettingSaysSo() {
        // An app id is stored so the interstitial can load, and each round waits for it before
        // pressing back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("main_id_app", "unit").commit();
        MainVIDApp ads = MainVIDApp.getInstance();
        // 0 runs before 1 because lastAdShownTime is not reset between rounds, so round 0's check
        // must come first to see it still at zero.
        for (int backAds : new int[]{0, 1}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("is_backpress_ads", backAds).commit();
            LinksSocialMedia screen = screen("URL");
            assertTrue(idleUntil(() -> ads.interstitialAd != null, 10));
            screen.backButton.performClick();
            // The condition is never true, so this just runs the looper for the full second to let
            // the gate and the ad finish.
            idleUntil(() -> false, 1);
            assertTrue(screen.isFinishing());
            // Only the gate shows the interstitial, which then counts as shown.
            assertEquals(backAds == 1, ads.lastAdShownTime != 0);
        }
    }

    @Test
    public void qualityScreenProbesSelectsRenamesAndDownloads() throws Exception {
        AppTestSupport.useBackend();
        String page = LinkPages.backendOnly();
        // Only c360.mp4 is served with a body here; a720.mp4 takes its details from the shadowed
        // retriever.
        LinkPages.serve("/c360.mp4", "video/mp4", "v".repeat(4096));
        // Shadowed metadata is keyed by source and headers, so the Referer must be the page URL
        // the screen sends along.
        DataSource a720 = DataSource.toDataSource(LinkPages.base + "/a720.mp4", Map.of("Referer", page));
        // Keys 9, 20, 18 and 19 are MediaMetadataRetriever's duration, bitrate, width and height.
        // 800000 bits per second for 60 seconds is 6000000 bytes, the size row 0 must show, and
        // 60000 ms shows as 01:00.
        ShadowMediaMetadataRetriever.addMetadata(a720, 9, "60000");
        ShadowMediaMetadataRetriever.addMetadata(a720, 20, "800000");
        ShadowMediaMetadataRetriever.addMetadata(a720, 18, "1280");
        ShadowMediaMetadataRetriever.addMetadata(a720, 19, "720");
        WebBrowser.videoLinksByUrl.remove(page);
        // As the browser opens it: no links found yet, so the screen checks the link itself.
        Intent intent = new Intent(app, VideoFileQuality.class).putExtra("d_url", page).putExtra("d_title", "Tab: title")
                .putExtra("type_", "natural").putExtra("from_", "browser");
        VideoFileQuality quality = Robolectric.buildActivity(VideoFileQuality.class, intent).setup().get();
        // The colon is stripped from the passed title, so "Tab: title" becomes "Tab title".
        assertEquals("Tab title", quality.fileNameView.getText().toString());
        assertTrue(idleUntil(() -> quality.progressView.getVisibility() == View.GONE, 20));
        // Heights 720, 720, 360, 0, 0: the second 720 is dropped, the order kept.
        assertEquals("a720.mp4 c360.mp4 d.mp4 e.mp4", LinkPages.ends(quality.videoLinks));
        assertEquals(View.VISIBLE, quality.downloadButton.getVisibility());
        RecyclerView list = quality.qualityList;
        // A row is null until bound, and "- - -" stands in for a size not yet known, so both rows
        // must be bound and sized before the asserts.
        assertTrue(idleUntil(() -> row(list, 1) != null && !"- - -".contentEquals(row(list, 0).sizeView.getText())
                && !"- - -".contentEquals(row(list, 1).sizeView.getText()), 20));
        assertEquals("720p", row(list, 0).titleView.getText().toString());
        assertEquals(Formatter.formatFileSize(quality, 6000000), row(list, 0).sizeView.getText().toString());
        assertEquals("360p", row(list, 1).titleView.getText().toString());
        assertEquals("Unknown", row(list, 1).sizeView.getText().toString());
        assertEquals("01:00", quality.titleView.getText().toString());
        // The first row is selected without a tap.
        assertEquals(0, quality.selectedPosition);

        // A tap moves the selection: the old row's flag clears and the new row's flag is set.
        row(list, 1).itemView.performClick();
        assertEquals(1, quality.selectedPosition);
        assertFalse(quality.videoLinks.get(0).isVideoSelected());
        assertTrue(quality.videoLinks.get(1).isVideoSelected());
        // A name with a colon; the queued name below shows it stripped and given a numeric suffix.
        quality.fileNameView.setText("My: clip");
        quality.downloadButton.performClick();
        assertTrue(idleUntil(() -> shadowOf(quality).peekNextStartedActivity() != null, 10));
        Intent progress = shadowOf(quality).getNextStartedActivity();
        assertEquals(VideosProgress.class.getName(), progress.getComponent().getClassName());
        assertEquals("browser", progress.getStringExtra("from_"));
        assertTrue(quality.isFinishing());
        // The queued download is found by the tapped row's URL, c360.mp4, not by the first row's.
        DownloadDataInfoVID queued = null;
        for (DownloadDataInfoVID d : PumpAllVIDData.getAllVidDownList()) {
            if (d.getUrl().equals(LinkPages.base + "/c360.mp4")) queued = d;
        }
        assertNotNull(queued);
        assertTrue(queued.getName(), queued.getName().matches("My clip_\\d+\\.mp4"));
        // The entry is deleted so the shared download list does not carry it into other tests.
        PumpAllVIDData.delVidById(queued.getId());
    }

    private static VideoQualityViewHolder row(RecyclerView list, int i) {
        // Returns null for a row not yet bound, hence the null checks before use.
        return (VideoQualityViewHolder) list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void downloadWithNoRowSelectedSaysSo() throws Exception {
        AppTestSupport.useBackend();
        // A slow page, so that the links arrive after auto-selection is turned off.
        String page = LinkPages.html("/slowpb", LinkPages.body(LinkPages.pb()));
        VideoFileQuality quality = Robolectric.buildActivity(VideoFileQuality.class,
                new Intent(app, VideoFileQuality.class).putExtra("d_url", page).putExtra("type_", "natural").putExtra("from_", "browser")).setup().get();
        // Set right after setup, before the slow page answers, so no row is picked when the links
        // arrive.
        quality.disableAutoSelect = true;
        assertTrue(idleUntil(() -> quality.videoLinks.size() == 2, 20));
        // -1 means no row is selected; Download then only toasts, without finishing the screen or
        // starting progress.
        assertEquals(-1, quality.selectedPosition);
        quality.downloadButton.performClick();
        assertEquals("Please select Video to download", ShadowToast.getTextOfLatestToast());
        assertFalse(quality.isFinishing());
        assertNull(shadowOf(quality).getNextStartedActivity());
    }
}

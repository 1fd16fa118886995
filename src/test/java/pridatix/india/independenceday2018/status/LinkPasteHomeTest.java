/*
 * Drives the home screen with pasted links. Each link to a served page is clicked through, and the
 * quality screen it opens is built from the same intent. The URL ends of that screen's rows are
 * then compared in order. A page with no video must show the error text and open nothing.
 * useBackend runs first, so the page that no parser reads is left to the backend.
 */
package pridatix.india.independenceday2018.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import pridatix.india.independenceday2018.status.Activities.VideoFileQuality;

/**
 * A link pasted on the home screen opens VideoFileQuality with its qualities, or
 * shows the error text.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPasteHomeTest {
    @Test
    public void pastedLinkOpensItsQualitiesOrShowsTheError() throws Exception {
        AppTestSupport.useBackend();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppMainActivity.class).putExtra("other_link", "");
        // One home activity serves every case, so each click must leave it ready for the next
        // link.
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, start).setup().get();
        // Page, then the qualities expected: the URL ends of the rows, in order.
        String[][] cases = {
                {LinkPages.pb(), "v720.mp4 v480.mp4"},
                {LinkPages.youP(), "y720.mp4 y480.mp4"},
                {LinkPages.xhms(), "x240.mp4 x720.mp4"},
                {LinkPages.vimeoPage(), "m360.mp4 m720.mp4"},
                // The backend's 720, 720, 360, 0, 0: the second 720 is dropped, the order reversed.
                {LinkPages.backendOnly(), "e.mp4 d.mp4 c360.mp4 a720.mp4"}};
        for (String[] c : cases) {
            // The spaces around the link check trimming, because d_url must equal the bare URL.
            home.linkInput.setText(" " + c[0] + " ");
            home.findViewById(R.id.downloadRl).performClick();
            // Each page gets up to 20 s of real time. peek leaves the intent queued, and
            // getNextStartedActivityForResult then takes it, so the next case starts from an empty
            // queue.
            assertTrue(c[0], idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 20));
            ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(8845, opened.requestCode);
            assertEquals(c[0], opened.intent.getStringExtra("d_url"));
            assertEquals("paste_link", opened.intent.getStringExtra("type_"));
            // The quality screen is started from the very intent home sent, as Android would start
            // it.
            VideoFileQuality quality = Robolectric.buildActivity(VideoFileQuality.class, opened.intent).setup().get();
            assertEquals(c[0], c[1], LinkPages.ends(quality.videoLinks));
            // The progress layout must be hidden again once the quality screen has opened.
            assertEquals(View.GONE, home.processLayout.getVisibility());
        }
        home.linkInput.setText(LinkPages.noVideo());
        home.findViewById(R.id.downloadRl).performClick();
        assertTrue(idleUntil(() -> home.errorText.getVisibility() == View.VISIBLE, 20));
        assertEquals(View.GONE, home.processLayout.getVisibility());
        // Null means the failed page started no screen after the ones the loop already took.
        assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
    }
}

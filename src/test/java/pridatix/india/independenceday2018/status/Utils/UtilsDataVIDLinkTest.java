package pridatix.india.independenceday2018.status.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pridatix.india.independenceday2018.status.AppTestSupport;
import pridatix.india.independenceday2018.status.Interfaces.API_Data_Videos;
import pridatix.india.independenceday2018.status.LinkPages;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;

/**
 * The rules of the link check (routing, modes, one answer on the UI thread, cancel) and
 * the title, URL, quality and duration helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsDataVIDLinkTest {
    /** Each answer as "mode: first title: URL ends"; any answer off the UI thread is recorded too. */
    static final class Answers implements API_Data_Videos {
        final List<String> got = new ArrayList<>();

        @Override
        public void onParseResponse(int mode, UrlDataModel model, ArrayList<UrlDataModel.VideoDataLinks> list, String message) {
            List<UrlDataModel.VideoDataLinks> links = mode == 1 ? model.getLinksLists() : mode == 2 ? list : new ArrayList<>();
            String text = mode + ":" + (links.isEmpty() ? "" : links.get(0).getVideoLinkTitle()) + ": " + LinkPages.ends(links);
            got.add(Looper.myLooper() == Looper.getMainLooper() ? text.trim() : "off the UI thread");
        }
    }

    @Test
    public void checkRoutesEachPageToItsReaderAndAnswersOnceOnTheUiThread() throws Exception {
        AppTestSupport.useBackend();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] cases = {
                {LinkPages.pb(), "2:PB clip: v720.mp4 v480.mp4"},
                {LinkPages.youP(), "2:Y clip_720: y720.mp4 y480.mp4"},
                {LinkPages.xhms(), "2:Clip: x240.mp4 x720.mp4"},
                {LinkPages.vimeoConfig(), "2:: m360.mp4 m720.mp4"},
                {LinkPages.vimeoPage(), "2:: m360.mp4 m720.mp4"},
                {LinkPages.backendOnly(), "1:Plain clip: a720.mp4 b720.mp4 c360.mp4 d.mp4 e.mp4"},
                {LinkPages.noVideo(), "1::"},
                // The markers of a parser, but no links in them.
                {LinkPages.html("/nolinks", "<script>var flashvars_9 = {};</script>"), "0::"}};
        List<Answers> answers = new ArrayList<>();
        for (String[] c : cases) {
            Answers answer = new Answers();
            answers.add(answer);
            UtilsDataVID.checkVideoLink(activity, c[0], "", "from_paste", answer);
            assertTrue(c[0], idleUntil(() -> !answer.got.isEmpty(), 20));
        }
        idleUntil(() -> false, 1);
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][0], List.of(cases[i][1]), answers.get(i).got);
        }
    }

    @Test
    public void noAnswerAfterCancelOrOnceTheActivityFinishes() throws Exception {
        AppTestSupport.useBackend();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String slow = LinkPages.html("/slowyoup", LinkPages.body(LinkPages.youP()));
        Answers cancelled = new Answers();
        UtilsDataVID.checkVideoLink(activity, slow, "", "from_paste", cancelled);
        UtilsDataVID.cancelUtilRetrofitCall();
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        Answers finished = new Answers();
        UtilsDataVID.checkVideoLink(closing, slow, "", "from_paste", finished);
        closing.finish();
        Answers next = new Answers();
        UtilsDataVID.checkVideoLink(activity, LinkPages.youP(), "", "from_paste", next);
        assertTrue(idleUntil(() -> !next.got.isEmpty(), 20));
        idleUntil(() -> false, 5);
        assertEquals(List.of(), cancelled.got);
        assertEquals(List.of(), finished.got);
        assertEquals(1, next.got.size());
    }

    @Test
    public void titlesAndLinksAreCleanedAndQualitiesLabelled() {
        assertEquals("", UtilsDataVID.VerifyUtilTitleStr(null));
        assertEquals("a b c d e", UtilsDataVID.VerifyUtilTitleStr(" a/b:c*?\"<>|\n\td\\e "));
        assertNull(UtilsDataVID.fixURLUtil(null));
        assertEquals("https://h.example/v.mp4?a=1&b=2&c=3", UtilsDataVID.fixURLUtil(" //h.example\\/v.mp4?a=1&amp;b=2\\u0026c=3 "));
        assertEquals("Unknown", UtilsDataVID.loadVideoResUtil(null, null, 0));
        assertEquals("720p", UtilsDataVID.loadVideoResUtil(null, 1280, 720));
        assertEquals("720p", UtilsDataVID.loadVideoResUtil(null, 720, 1280));
        assertEquals("01:02:03", UtilsDataVID.conUTILMToHHMmSs(3723000));
        assertEquals("01:05", UtilsDataVID.conUTILMToHHMmSs(65000));
    }
}

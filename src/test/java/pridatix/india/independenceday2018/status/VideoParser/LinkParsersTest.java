package pridatix.india.independenceday2018.status.VideoParser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import pridatix.india.independenceday2018.status.LinkPages;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;

/**
 * The four parsers as public calls, on the pages of the link tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkParsersTest {
    /** What the listener was given: each link as "URL end|title|quality|width|height", or "none". */
    static final class Got implements DefaultVID_Parse {
        final StringBuilder text = new StringBuilder();

        @Override
        public void onLinksFound(ArrayList<UrlDataModel.VideoDataLinks> links) {
            text.append(links.isEmpty() ? "none" : "");
            for (UrlDataModel.VideoDataLinks l : links) {
                text.append(l.getVideoLinkUrl().substring(l.getVideoLinkUrl().lastIndexOf('/') + 1)).append('|').append(l.getVideoLinkTitle())
                        .append('|').append(l.getLocalFileQuality()).append('|').append(l.getVideoLinkWidth()).append('|')
                        .append(l.getVideoLinkHeight()).append(' ');
            }
        }
    }

    @Test
    public void eachParserTurnsItsPageIntoLinks() throws Exception {
        Got pb = new Got();
        new PBVID_P(pb, "T").findPBVideoByLinks(LinkPages.body(LinkPages.pb()));
        assertEquals("v720.mp4|T||null|null v480.mp4|T||null|null ", pb.text.toString());
        Got pbVars = new Got();
        new PBVID_P(pbVars, "T").findPBVideoByLinks("var flashvars_1 = {};\nflashvars_1[\"quality_720p\"] = media_0;\n"
                + "var media_0=pa+/*x*/pb;\nvar pa=\"http://127.0.0.1/\";\nvar pb=\"v720.mp4\";");
        assertEquals("v720.mp4|T||null|null ", pbVars.text.toString());
        Got youP = new Got();
        new YouPVID_P(youP, "T").findYouPByLinks(LinkPages.body(LinkPages.youP()));
        assertEquals("y720.mp4|T_720||null|null y480.mp4|T_480||null|null ", youP.text.toString());
        Got xhms = new Got();
        new XHMS_P(xhms, "T", "http://127.0.0.1/page").findXHideoLinks(LinkPages.body(LinkPages.xhms()));
        assertEquals("x240.mp4|Clip|240p|null|null x720.mp4|Clip|720p|null|null ", xhms.text.toString());
        Got vimeo = new Got();
        new VIDVimeo_P(vimeo, "T").findVimeoVideoLinks(LinkPages.body(LinkPages.vimeoConfig()));
        assertEquals("m360.mp4|T||640|360 m720.mp4|T||1280|720 ", vimeo.text.toString());
    }

    @Test
    public void pageWithoutTheMarkersGivesAnEmptyList() throws Exception {
        String page = LinkPages.body(LinkPages.noVideo());
        Got got = new Got();
        new PBVID_P(got, "T").findPBVideoByLinks(page);
        new YouPVID_P(got, "T").findYouPByLinks(page);
        new XHMS_P(got, "T", "r").findXHideoLinks(page);
        new VIDVimeo_P(got, "T").findVimeoVideoLinks(page);
        assertEquals("nonenonenonenone", got.text.toString());
    }
}

package pridatix.india.independenceday2018.status.Utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The link checks of UtilsDataVID behind the home screen's Download and shared links, with the
 * lists MainVIDApp fills at start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLinkChecksTest {
    @Test
    public void webLinksPassAndYouTubeLinksAreRefused() {
        for (String link : new String[]{"https://example.com/v/1", "http://sub.example.org/a?b=c", "HTTPS://EXAMPLE.COM"}) {
            assertTrue(link, UtilsDataVID.IsValidUrl(link) && UtilsDataVID.itIsValidUrl(link));
            assertFalse(link, UtilsDataVID.IsNonVideoURL(link) || UtilsDataVID.isNoValidUrl(link));
        }
        for (String text : new String[]{"example.com/v/1", "ftp://example.com/f", "see https://example.com", "", null}) {
            assertFalse(text, UtilsDataVID.IsValidUrl(text) || UtilsDataVID.itIsValidUrl(text));
        }
        for (String link : new String[]{"https://www.youtube.com/watch?v=1", "http://youtu.be/1",
                "https://M.YouTube.com/shorts/1", "https://www.youtube-nocookie.com/embed/1"}) {
            assertTrue(link, UtilsDataVID.IsValidUrl(link));
            assertTrue(link, UtilsDataVID.IsNonVideoURL(link));
            assertTrue(link, UtilsDataVID.isNoValidUrl(link));
        }
        assertFalse(UtilsDataVID.isNoValidUrl("https://vimeo.com/1?from=youtube"));
    }
}

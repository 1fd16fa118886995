/*
 * Scrapes one video page's HTML for downloadable MP4 links and reports them through the
 * DefaultVID_Parse callback. It first reads the og:image and og:title meta values, then looks for
 * a sources map of quality labels to URLs and makes one link per entry. If that map is not used, a
 * single mp4File URL is taken instead. Every link gets the page referer as a JSON header. The
 * callback, when present, receives the list once per call, even when the list is empty or an
 * exception cut the scan short.
 */
package pridatix.india.independenceday2018.status.VideoParser;

import android.text.TextUtils;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class XHMS_P {

    public final DefaultVID_Parse callback;
    public String referer;
    public String defaultTitle;

    public XHMS_P(DefaultVID_Parse downloaderListener, String title, String ref) {

        defaultTitle = title;
        referer = ref;
        callback = downloaderListener;
    }

    /**
     * Compiles the pattern on each call and returns the first capture group of the first match, or
     * null when nothing matches.
     */
    public final String matchGroup(String patternText, String inputText) {
        Pattern pattern = Pattern.compile(patternText);
        Matcher matcher = pattern.matcher(inputText);
        return matcher.find() ? matcher.group(1) : null;
    }


    public void findXHideoLinks(String page) {
        String videoUrl;
        boolean found = false;
        ArrayList<UrlDataModel.VideoDataLinks> videoDataLinks = new ArrayList();
        try {
            if (!TextUtils.isEmpty(page)) {
                String imageUrl = matchGroup("og:image\" content=\"(.*?)\"", page);
                String pageTitle = matchGroup("og:title\" content=\"(.*?)\"", page);
                // The captured object may not contain nested braces, so only a flat map of quality
                // to URL is matched.
                String sources = matchGroup("sources\":\\{\"mp4\":(\\{[^\\{\\}]*\\})", page);
                if (sources != null) {
                    if (!TextUtils.isEmpty(sources)) {
                        JSONObject headers = new JSONObject();
                        headers.put("Referer", referer);
                        // When the map is empty and the page has no mp4File, found is still set to
                        // true, but no link is added.
                        JSONObject qualities = new JSONObject(sources);
                        // A map with a single entry is used only when the page has no mp4File
                        // entry; otherwise found stays false and the mp4File pattern is used.
                        if (qualities.length() > 1 || matchGroup("mp4File\":\"(.*?)\"", page) == null) {
                            Iterator keys = qualities.keys();
                            while (keys.hasNext()) {
                                String quality = (String) keys.next();
                                videoUrl = qualities.getString(quality);
                                UrlDataModel.VideoDataLinks link = new UrlDataModel.VideoDataLinks();
                                link.setVideoLinkUrl(videoUrl);
                                link.setVideoLinkExtension("mp4");
                                if (pageTitle == null || pageTitle.isEmpty()) {
                                    link.setVideoLinkTitle(defaultTitle);
                                } else {
                                    link.setVideoLinkTitle(pageTitle);
                                }
                                link.setVideoLinkImage(imageUrl);
                                // The map key becomes the link's quality label; the mp4File
                                // fallback sets no quality.
                                link.setLocalFileQuality(quality);
                                link.setVideoHeaders(headers.toString());
                                videoDataLinks.add(link);
                            }
                            found = true;
                        }
                    }
                }
                if (!found) {
                    // This fallback runs when no sources map was found or the map was skipped; an
                    // empty capture adds nothing.
                    String mp4File = matchGroup("mp4File\":\"(.*?)\"", page);
                    if (!(mp4File == null || TextUtils.isEmpty(mp4File))) {
                        UrlDataModel.VideoDataLinks link = new UrlDataModel.VideoDataLinks();
                        JSONObject headers = new JSONObject();
                        headers.put("Referer", referer);
                        link.setVideoLinkUrl(mp4File);
                        link.setVideoLinkExtension("mp4");
                        if (pageTitle == null || pageTitle.isEmpty()) {
                            link.setVideoLinkTitle(defaultTitle);
                        } else {
                            link.setVideoLinkTitle(pageTitle);
                        }
                        link.setVideoLinkImage(imageUrl);
                        link.setVideoHeaders(headers.toString());
                        videoDataLinks.add(link);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or regex failure is only logged, and links added before it are still
            // delivered.
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onLinksFound(videoDataLinks);
        }
    }
}

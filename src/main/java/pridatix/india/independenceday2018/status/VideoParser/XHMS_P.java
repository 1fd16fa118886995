package pridatix.india.independenceday2018.status.VideoParser;

import android.text.TextUtils;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Pulls MP4 links, title and thumbnail out of a page's HTML and always reports a list to the
 * callback, possibly empty.
 */
public class XHMS_P {

    public final DefaultVID_Parse callback;
    public String referer;
    public String defaultTitle2;

    public XHMS_P(DefaultVID_Parse downloaderListener, String title, String ref) {

        defaultTitle2 = title;
        referer = ref;
        callback = downloaderListener;
    }

    /**
     * Returns capture group 1 of the first match, or null when nothing matches; the pattern is
     * compiled on every call.
     */
    public final String matchGroup(String patternText, String inputText) {
        Pattern pattern = Pattern.compile(patternText);
        Matcher matcher = pattern.matcher(inputText);
        return matcher.find() ? matcher.group(1) : null;
    }


    public void findXHideoLinks(String str) {
        String group3;
        boolean found = false;
        ArrayList<UrlDataModel.VideoDataLinks> videoDataLinks = new ArrayList();
        try {
            if (!TextUtils.isEmpty(str)) {
                String group4 = matchGroup("og:image\" content=\"(.*?)\"", str);
                String group5 = matchGroup("og:title\" content=\"(.*?)\"", str);
                // Captures a flat JSON object only: [^{}] stops at the first brace, so a nested
                // object inside "mp4" makes this match fail.
                String group6 = matchGroup("sources\":\\{\"mp4\":(\\{[^\\{\\}]*\\})", str);
                if (group6 != null) {
                    if (!TextUtils.isEmpty(group6)) {
                        // Every link carries the page referer as a header, serialized as JSON for
                        // later requests.
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("Referer", referer);
                        JSONObject jSONObject2 = new JSONObject(group6);
                        // A map with a single entry is used only when the page has no mp4File
                        // entry; otherwise found stays false and the mp4File pattern is used.
                        if (jSONObject2.length() > 1 || matchGroup("mp4File\":\"(.*?)\"", str) == null) {
                            Iterator keys = jSONObject2.keys();
                            while (keys.hasNext()) {
                                // Each key is a quality label, stored as the file quality, and its
                                // value is the URL.
                                String str2 = (String) keys.next();
                                group3 = jSONObject2.getString(str2);
                                UrlDataModel.VideoDataLinks videoDataLinks2 = new UrlDataModel.VideoDataLinks();
                                videoDataLinks2.setVideoLinkUrl(group3);
                                videoDataLinks2.setVideoLinkExtension("mp4");
                                if (group5 == null || group5.isEmpty()) {
                                    videoDataLinks2.setVideoLinkTitle(defaultTitle2);
                                } else {
                                    videoDataLinks2.setVideoLinkTitle(group5);
                                }
                                videoDataLinks2.setVideoLinkImage(group4);
                                videoDataLinks2.setLocalFileQuality(str2);
                                videoDataLinks2.setVideoHeaders(jSONObject.toString());
                                videoDataLinks.add(videoDataLinks2);
                            }
                            found = true;
                        }
                    }
                }
                // Fallback for pages with no multi-quality map, or a map with one entry.
                if (!found) {
                    group6 = matchGroup("mp4File\":\"(.*?)\"", str);
                    if (!(group6 == null || TextUtils.isEmpty(group6))) {
                        UrlDataModel.VideoDataLinks videoDataLinks3 = new UrlDataModel.VideoDataLinks();
                        JSONObject jSONObject3 = new JSONObject();
                        jSONObject3.put("Referer", referer);
                        videoDataLinks3.setVideoLinkUrl(group6);
                        videoDataLinks3.setVideoLinkExtension("mp4");
                        if (group5 == null || group5.isEmpty()) {
                            videoDataLinks3.setVideoLinkTitle(defaultTitle2);
                        } else {
                            videoDataLinks3.setVideoLinkTitle(group5);
                        }
                        videoDataLinks3.setVideoLinkImage(group4);
                        videoDataLinks3.setVideoHeaders(jSONObject3.toString());
                        videoDataLinks.add(videoDataLinks3);
                    }
                }
            }
        } catch (Exception e) {
            // Links added before a failure are still reported below.
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onLinksFound(videoDataLinks);
        }
    }
}

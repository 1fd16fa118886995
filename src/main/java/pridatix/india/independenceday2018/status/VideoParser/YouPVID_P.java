/*
 * Extracts a page's mediaDefinition array of video entries. For each entry that has a videoUrl, it
 * reports one MP4 link through the callback, titled with the given title and the entry's quality.
 */
package pridatix.india.independenceday2018.status.VideoParser;

import android.text.TextUtils;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class YouPVID_P {
    public final DefaultVID_Parse callback;
    public final String title;

    public YouPVID_P(DefaultVID_Parse downloaderListener, String title) {
        this.title = title;
        callback = downloaderListener;
    }

    public final void findYouPByLinks(String page) {
        JSONArray jSONArray;
        ArrayList<UrlDataModel.VideoDataLinks> videoDataLinks = new ArrayList();
        try {
            if (!TextUtils.isEmpty(page)) {
                // Without DOTALL, the array must sit on one line, and the lazy group stops at the
                // first "];" after it.
                Matcher matcher = Pattern.compile("page_params.video.mediaDefinition\\s+=\\s+\\[(.*?)\\];").matcher(page);
                if (matcher.find()) {
                    // The brackets the regex consumed are added back so that the group parses as a
                    // JSON array.
                    jSONArray = new JSONArray("[" + matcher.group(1) + "]");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        UrlDataModel.VideoDataLinks link = new UrlDataModel.VideoDataLinks();
                        if (!jSONObject.optString("videoUrl").isEmpty()) {
                            link.setVideoLinkUrl(jSONObject.optString("videoUrl"));
                            link.setVideoLinkFormat(jSONObject.optString("quality"));
                            link.setVideoLinkExtension("mp4");
                            // The title "clip" with quality "720" gives "clip_720"; a missing
                            // quality reads as an empty string and gives "clip_".
                            link.setVideoLinkTitle(title + "_" + link.getVideoLinkFormat());
                            videoDataLinks.add(link);
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        // Every Throwable above is swallowed silently, and the callback still receives the links
        // gathered so far, possibly none.
        if (callback != null) {
            callback.onLinksFound(videoDataLinks);
        }
    }
}

/*
 * Reads a JSON document and turns every entry of its request.files.progressive array into an mp4
 * link with the URL, width and height, tagged with the title given at construction. The resulting
 * list goes to the listener. That happens even when parsing fails or the array is absent, in which
 * case the list is empty or holds the entries read so far.
 */
package pridatix.india.independenceday2018.status.VideoParser;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VIDVimeo_P {
    public final String title;
    public final DefaultVID_Parse listener;

    public VIDVimeo_P(DefaultVID_Parse listener, String title) {
        this.title = title;
        this.listener = listener;
    }

    public final void findVimeoVideoLinks(String json) {
        ArrayList links = new ArrayList();

        JSONArray progressive;
        try {
            JSONObject request;
            JSONObject files;
            // If request, files or progressive is missing or not of the expected type, the loop is
            // skipped and an empty list is reported.
            if ((request = (new JSONObject(json)).optJSONObject("request")) != null && (files = request.optJSONObject("files")) != null && (progressive = files.optJSONArray("progressive")) != null) {
                for(int i = 0; i < progressive.length(); ++i) {
                    JSONObject entry;
                    UrlDataModel.VideoDataLinks link;
                    (link = new UrlDataModel.VideoDataLinks()).setVideoLinkUrl((entry = progressive.optJSONObject(i)).optString("url"));
                    link.setVideoLinkExtension("mp4");
                    link.setVideoLinkTitle(this.title);
                    // optInt gives 0 when width or height is absent or not numeric.
                    link.setVideoLinkWidth(entry.optInt("width"));
                    link.setVideoLinkHeight(entry.optInt("height"));
                    links.add(link);
                }
            }
        } catch (Exception e) {
            // Malformed JSON lands here, and execution continues so the listener is still
            // notified.
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onLinksFound(links);
        }
    }
}

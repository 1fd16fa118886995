package callback;

import java.util.ArrayList;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

/**
 * Receives the links that PBVID_P and VIDVimeo_P found in a page (possibly none).
 */
public interface VideoLinksListener {
    void onLinksParsed(ArrayList<UrlDataModel.VideoDataLinks> links);
}

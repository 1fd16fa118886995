package app.listeners;

import java.util.ArrayList;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

/**
 * Receives the links that a parser (PBVID_P, VIDVimeo_P, XHMS_P or YouPVID_P) found in a page
 * (possibly none).
 */
public interface VideoLinksListener {
    void onLinksFound(ArrayList<UrlDataModel.VideoDataLinks> links);
}

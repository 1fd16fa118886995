package pridatix.india.independenceday2018.status;

import android.view.View;

import androidx.annotation.Nullable;

import pridatix.india.independenceday2018.status.Activities.WebBrowser;
import pridatix.india.independenceday2018.status.Interfaces.API_Data_Videos;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the result of checkVideoLink for the typed link. Mode 0 shows the error, mode 1 brings
 * a parsed model, and mode 2 a ready list. Any other mode only hides progress.
 */
class AppMainActivity$2 implements API_Data_Videos {

    public final AppMainActivity activity;

    public AppMainActivity$2(AppMainActivity appMainActivity) {
        this.activity = appMainActivity;
    }

    @Override
    public void onParseResponse(int mode, @Nullable UrlDataModel model, @Nullable ArrayList<UrlDataModel.VideoDataLinks> linkList, @Nullable String otherData) {

        AppMainActivity appMainActivity = this.activity;

        switch (mode) {
            case 0:
                appMainActivity.errorText.setVisibility(View.VISIBLE);

                break;
            case 1:
                if (model != null) {
                    List<UrlDataModel.VideoDataLinks> videoLinksLists = model.getLinksLists();
                    ArrayList<Integer> qualityCheck = new ArrayList<>();
                    CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> dataLinks = new CopyOnWriteArrayList<>();
                    if (videoLinksLists != null && videoLinksLists.size() > 0) {

                        // Keeps the first link of each non-zero height and drops later duplicates;
                        // links with height 0 are all kept.
                        for (int g = 0; g < videoLinksLists.size(); g++) {

                            if (videoLinksLists.get(g).getVideoLinkHeight() != 0) {
                                if (!qualityCheck.contains(videoLinksLists.get(g).getVideoLinkHeight())) {
                                    qualityCheck.add(videoLinksLists.get(g).getVideoLinkHeight());
                                } else {
                                    continue;
                                }
                            }
                            // Inserting at the front reverses the order: heights 360, 720, 360, 0
                            // give 0, 720, 360.
                            dataLinks.add(0, videoLinksLists.get(g));
                        }
                        if (dataLinks.size() > 0) {
                            // Keyed by the trimmed input link.
                            WebBrowser.videoLinksByUrl.put(appMainActivity.inputLink, dataLinks);
                            MainVIDApp.getInstance().ShowOwnAdsOnApp(appMainActivity, new AdEventDispatcher(this, dataLinks, 0));

                        } else {
                            appMainActivity.errorText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        appMainActivity.errorText.setVisibility(View.VISIBLE);
                    }
                } else {
                    appMainActivity.errorText.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (linkList != null && linkList.size() > 0) {
                    CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> finalList = new CopyOnWriteArrayList<>(linkList);
                    WebBrowser.videoLinksByUrl.put(appMainActivity.inputLink, finalList);
                    MainVIDApp.getInstance().ShowOwnAdsOnApp(appMainActivity, new AdEventDispatcher(this, linkList, 1));
                } else {
                    appMainActivity.errorText.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Runs for every mode, so the progress view never stays up after a response.
        if (!appMainActivity.isFinishing()) appMainActivity.processLayout.setVisibility(View.GONE);


    }

}

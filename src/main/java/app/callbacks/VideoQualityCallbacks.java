/*
 * Gathers the VideoFileQuality screen's callbacks: row taps in the quality list, parsed link
 * results from the link API, and ad status changes. Taps and parse results both write to the
 * screen's videoLinks list, selectedPosition and qualityAdapter. Parse results end by calling
 * onLinksParsed, and infoLoaded is shared with VideoInfoUpdater.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pridatix.india.independenceday2018.status.Activities.ActivityTask;
import pridatix.india.independenceday2018.status.Activities.VideoFileQuality;
import pridatix.india.independenceday2018.status.Adapters.VideoQualityAdapter;
import pridatix.india.independenceday2018.status.Interfaces.API_Data_Videos;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

import java.util.ArrayList;
import java.util.List;

public class VideoQualityCallbacks implements VideoQualityAdapter.OnItemClickListener, API_Data_Videos, AdOnStatus {
    public final VideoFileQuality activity;

    public VideoQualityCallbacks(VideoFileQuality quality) {
        this.activity = quality;
    }

    @Override
    public void onItemClick(View v, int position,String videoName) {
        // Taps are ignored when there is no view or when the position is NO_POSITION, which the
        // adapter reports for a row being removed or not yet laid out.
        if(v!=null && position != RecyclerView.NO_POSITION) {
        activity.selectedPosition = position;
        activity.selectedVideoName=videoName;
        // The loop clears only the first selected row it finds, then stops.
        for (int a = 0; a < activity.videoLinks.size(); a++) {
            if (activity.videoLinks.get(a).isVideoSelected()) {
                activity.videoLinks.get(a).setVideoSelected(false);
                activity.qualityAdapter.notifyItemChanged(a);
                break;
            }
        }
        // The tapped row is then marked, and only the two changed rows are redrawn instead of the
        // whole list.
        activity.videoLinks.get(activity.selectedPosition).setVideoSelected(true);
        activity.qualityAdapter.notifyItemChanged(activity.selectedPosition);
        }
    }

    @Override
    public void onParseResponse(int requestParse, UrlDataModel urlDataModel, ArrayList<UrlDataModel.VideoDataLinks> videoLinksLists, String errorMsg) {

        // requestParse 0 adds no links and only calls onLinksParsed.
        if (requestParse == 0) {
            activity.onLinksParsed();
        } else if (requestParse == 1) {
            // With skipLinksWhenInfoLoaded set and info already loaded, this response's links are
            // dropped and infoLoaded is reset, so the next response is taken.
            if (activity.skipLinksWhenInfoLoaded && activity.infoLoaded) {
                activity.infoLoaded = false;
            } else {
                final List<UrlDataModel.VideoDataLinks> file_list = urlDataModel.getLinksLists();

                ArrayList<Integer> linksIds = new ArrayList<>();
                if (file_list != null && file_list.size() > 0) {
                    int pos_Increment = 0;
                    for (int j = 0; j < file_list.size(); j++) {
                        final UrlDataModel.VideoDataLinks fileLinks = file_list.get(j);
                        // Every link with height 0 is kept; links with a height are kept once per
                        // height, and the first occurrence wins. For example, heights 0, 720, 720,
                        // 0, 360 give four rows: 0, 720, 0, 360.
                        if (fileLinks.getVideoLinkHeight() == 0) { //add all items having height 0
                            // Unless disableAutoSelect is set, only the first kept link is
                            // auto-selected, and selectedPosition becomes the list size before the
                            // add, which is the index the link receives; with 3 rows already
                            // present, it becomes index 3.
                            if (activity.disableAutoSelect || pos_Increment != 0)
                                file_list.get(j).setVideoSelected(false);
                            else { activity.selectedPosition = activity.videoLinks.size(); file_list.get(j).setVideoSelected(true); }

                            // A thumbnail load is requested for each kept link that has an image,
                            // so it can run several times in one response.
                            if(fileLinks.getVideoLinkImage()!=null && !fileLinks.getVideoLinkImage().isEmpty())
                                activity.loadVideoThumbData(fileLinks.getVideoLinkImage());
                            activity.videoLinks.add(fileLinks);
                            pos_Increment++;
                        } else {
                            int linkHeightId = fileLinks.getVideoLinkHeight();
                            if (!linksIds.contains(linkHeightId)) {
                                linksIds.add(linkHeightId);   //add only unique id
                                if (activity.disableAutoSelect || pos_Increment != 0)
                                    file_list.get(j).setVideoSelected(false);
                                else { activity.selectedPosition = activity.videoLinks.size(); file_list.get(j).setVideoSelected(true); }

                                if(fileLinks.getVideoLinkImage()!=null && !fileLinks.getVideoLinkImage().isEmpty())
                                    activity.loadVideoThumbData(fileLinks.getVideoLinkImage());

                                activity.videoLinks.add(fileLinks);
                                pos_Increment++;
                            }
                        }
                    }
                    // The whole list is refreshed once after the loop. A null or empty list adds
                    // nothing and leaves infoLoaded as it was, but onLinksParsed below still runs.
                    activity.qualityAdapter.notifyDataSetChanged();
                    activity.infoLoaded = false;

                }
            }
            activity.onLinksParsed();
        } else if (requestParse == 2) {
            if (videoLinksLists != null && videoLinksLists.size() > 0) {
                for (int m = 0; m < videoLinksLists.size(); m++) {
                    final UrlDataModel.VideoDataLinks fileLinks = videoLinksLists.get(m);
                    // requestParse 2 adds every link with no height filtering, so the loop index
                    // alone tells whether a link is the first one and should be auto-selected.
                    if (activity.disableAutoSelect || m != 0)
                        videoLinksLists.get(m).setVideoSelected(false);
                    else {  activity.selectedPosition = activity.videoLinks.size();
                        videoLinksLists.get(m).setVideoSelected(true); }

                    if(fileLinks.getVideoLinkImage()!=null && !fileLinks.getVideoLinkImage().isEmpty())
                        activity.loadVideoThumbData(fileLinks.getVideoLinkImage());

                    activity.videoLinks.add(fileLinks);
                }
                activity.qualityAdapter.notifyDataSetChanged();
                activity.infoLoaded = false;
                // Here onLinksParsed runs only when the list held links; a null or empty list
                // returns without calling it.
                activity.onLinksParsed();
            }
        }
    }

    @Override
    public void adsStatusChanged(int status) {
        // The status value is ignored; ActivityTask with mode 5 is posted to the screen's UI
        // thread.
        activity.runOnUiThread(new ActivityTask(activity,5));
    }
}

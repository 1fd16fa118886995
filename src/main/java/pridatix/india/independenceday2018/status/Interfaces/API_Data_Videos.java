package pridatix.india.independenceday2018.status.Interfaces;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

/**
 * Answer of UtilsDataVID.checkVideoLink, on the UI thread: mode 0 failure (message set),
 * 1 the backend's model, 2 a parser's list of links.
 */
public interface API_Data_Videos {
    void onParseResponse(int mode, @Nullable UrlDataModel model, @Nullable ArrayList<UrlDataModel.VideoDataLinks> links, @Nullable String message);
}

/*
 * Second half of the metadata probe: it takes values computed off the main thread and writes them
 * into one row's views and its link model. When the probe found no resolution, it falls back to
 * the link's own width and height. It also overwrites the adapter's selectedQuality with the
 * formatted size, so that field reflects whichever row finished last. The adapter's activity must
 * be a VideoFileQuality for the final hand-off, since it is cast to that type.
 */
package app.status.tasks;

import android.graphics.Bitmap;
import android.text.format.Formatter;

import pridatix.india.independenceday2018.status.Activities.VideoFileQuality;
import pridatix.india.independenceday2018.status.Adapters.VideoQualityAdapter;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

/**
 * Runs on the UI thread with metadata gathered in the background: shows the estimated size and
 * resolution, then hands the title text, image URL, file name and frame to the activity.
 */
public final class VideoSizeUpdater implements Runnable {
    public final VideoQualityAdapter adapter;

    public final long fileSize;
    public final VideoQualityAdapter.VideoQualityViewHolder holder;
    public final UrlDataModel.VideoDataLinks link;
    public final String widthText;
    public final String heightText;
    public final String titleText;
    public final String imageUrl;
    public final String fileName;
    public final Bitmap thumbnail;

    public VideoSizeUpdater(VideoQualityAdapter adapter,
                            long fileSize,
                            VideoQualityAdapter.VideoQualityViewHolder holder,
                            UrlDataModel.VideoDataLinks link,
                            String widthText, String heightText,
                            String titleText, String imageUrl,
                            String fileName, Bitmap thumbnail) {
        this.adapter = adapter;
        this.fileSize = fileSize;
        this.holder = holder;
        this.link = link;
        this.widthText = widthText;
        this.heightText = heightText;
        this.titleText = titleText;
        this.imageUrl = imageUrl;
        this.fileName = fileName;
        this.thumbnail = thumbnail;
    }

    @Override
    public final void run() {
        // Formatter renders the byte count as a short human-readable size for the activity's
        // locale, and this runs even for a size of 0.
        adapter.selectedQuality = Formatter.formatFileSize(adapter.activity, fileSize);
        // A size of 0 (no duration or bitrate found) shows Unknown and the link keeps its
        // previous size.
        if (fileSize <= 0) {
            holder.sizeView.setText("Unknown");
        } else {
            holder.sizeView.setText(adapter.selectedQuality);
            link.setLocalFileSize(adapter.selectedQuality);
        }
        // A width or height that is null, empty, "0" or "null" in any letter case means the probe
        // found no usable resolution. The label is then built from the width and height the link
        // already carries, and the link's quality is left unchanged.
        if (widthText == null || heightText == null || heightText.isEmpty() ||
                widthText.isEmpty() || widthText.equalsIgnoreCase("0") ||
                heightText.equalsIgnoreCase("0") || widthText.equalsIgnoreCase("null") ||
                heightText.equalsIgnoreCase("null")) {
            holder.titleView.setText(UtilsDataVID.loadVideoResUtil(adapter.activity,
                    link.getVideoLinkWidth(),
                    link.getVideoLinkHeight()));
        } else {
            // Only a resolution that came from the probe is stored back on the link as its quality
            // label.
            String res = UtilsDataVID.loadVideoResUtil(adapter.activity,
                    Integer.parseInt(widthText),
                    Integer.parseInt(heightText));
            holder.titleView.setText(res);
            link.setLocalFileQuality(res);
        }
        ((VideoFileQuality) adapter.activity).LoadVideoImgVideoSize(titleText, imageUrl, fileName, thumbnail);
    }
}

/*
 * A background job that probes one video link for its metadata and a preview frame, then hands the
 * results to the UI thread. Request headers stored as JSON on the link are sent with the probe.
 * The duration and bitrate give an estimated file size, and a VideoSizeUpdater posted to the
 * activity writes the values into the row. Any failure instead posts a DeferredTask built from the
 * same adapter, holder, image URL and file name.
 */
package app.status.tasks;

import app.callbacks.DeferredTask;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import pridatix.india.independenceday2018.status.Adapters.VideoQualityAdapter;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

public final class VideoMetadataLoader implements Runnable {
    public final VideoQualityAdapter adapter;

    public final UrlDataModel.VideoDataLinks link;
    public final VideoQualityAdapter.VideoQualityViewHolder holder;
    public final String imageUrl;
    public final String fileName;
    public final int position;

    public VideoMetadataLoader(VideoQualityAdapter adapter,
                               UrlDataModel.VideoDataLinks link,
                               VideoQualityAdapter.VideoQualityViewHolder holder,
                               String imageUrl, String fileName, int position) {
        this.adapter = adapter;
        this.link = link;
        this.holder = holder;
        this.imageUrl = imageUrl;
        this.fileName = fileName;
        this.position = position;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(adapter);
        MediaMetadataRetriever retriever = null;
        try {
            // Once the activity is finishing, nothing is probed or posted.
            if (adapter.activity.isFinishing()) {
                return;
            }
            retriever = new MediaMetadataRetriever();
            HashMap<String, String> headers = new HashMap<>();
            String videoHeaders = link.getVideoHeaders();
            // Headers come from a JSON object that maps each name to a value, and entries with an
            // empty value are dropped. Malformed JSON is logged, and the probe continues with
            // whatever headers were already read.
            if (!videoHeaders.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(videoHeaders);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.optString(key);
                        if (!value.isEmpty()) {
                            headers.put(key, value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            retriever.setDataSource(link.getVideoLinkUrl(), headers);
            // The frame is taken at 1 microsecond.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            Bitmap frameAtTime = retriever.getFrameAtTime(1);
            long fileSize = 0;
            String durationText = "";
            if (duration != null && !duration.isEmpty()) {
                long parseLong = Long.parseLong(duration);
                if (bitrate != null) {
                    // Bitrate is in bits per second and duration in milliseconds, so bytes =
                    // bitrate / 8 * ms / 1000. For example, 800000 bps over 60000 ms gives 100000
                    // * 60000 / 1000 = 6000000 bytes. Multiplying before the final division keeps
                    // the millisecond precision. The size stays 0 when the duration is missing or
                    // the bitrate is null.
                    fileSize = Long.parseLong(bitrate) / 8 * parseLong / 1000;
                }
                durationText = UtilsDataVID.conUTILMToHHMmSs(parseLong);
            }
            // The retriever is released here on success. The catch releases it instead when any
            // earlier step throws, including a non-numeric duration or bitrate, and ignores errors
            // from that release.
            retriever.release();
            adapter.activity.runOnUiThread(new VideoSizeUpdater(adapter, fileSize,
                    holder, link, widthText, heightText, durationText, imageUrl, fileName, frameAtTime));
            adapter.fileNames.put(position, fileName);
        } catch (Exception e) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            adapter.activity.runOnUiThread(new DeferredTask(adapter, holder, imageUrl, fileName));
        }
    }
}

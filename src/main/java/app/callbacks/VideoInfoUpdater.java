/*
 * Fills the VideoFileQuality screen's header with a video's title, suggested file name and
 * thumbnail. Because it touches views, it has to run on the UI thread. It acts only while the
 * screen is not finishing and infoLoaded is still false. A non-empty title sets infoLoaded, which
 * makes later updaters skip and which VideoQualityCallbacks reads and resets when links arrive.
 * Any exception is printed and swallowed.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.view.View;

import pridatix.india.independenceday2018.status.Activities.VideoFileQuality;
import pridatix.india.independenceday2018.status.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

public class VideoInfoUpdater implements Runnable {
    public final VideoFileQuality activity;
    public final String videoTitle;
    public final String videoSubtitle;
    public final Bitmap videoThumbnail;
    public final String thumbnailUrl;

    public VideoInfoUpdater(VideoFileQuality videoFileQuality, String videoTitle,
                            String videoSubtitle, Bitmap videoThumbnail, String thumbnailUrl) {
        activity=videoFileQuality;
        this.videoTitle=videoTitle;
        this.videoSubtitle=videoSubtitle;
        this.videoThumbnail=videoThumbnail;
        this.thumbnailUrl=thumbnailUrl;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            if (!activity.infoLoaded) {
                try {
                    // An empty title leaves infoLoaded false, so a later updater can still fill
                    // the header.
                    if (!videoTitle.isEmpty()) {
                        activity.titleView.setText(videoTitle);
                        activity.titleView.setVisibility(View.VISIBLE);
                        activity.infoLoaded = true;
                    }
                    // The name field is filled only while it is empty, so a name the user has
                    // typed is kept.
                    if (activity.fileNameView.getText().toString().isEmpty()) {
                        activity.fileNameView.setText(videoSubtitle);
                    }

                    // Finishing is checked again before loading the image, and thumbnailDisabled
                    // turns off image loading altogether.
                    if (!activity.isFinishing() && !activity.thumbnailDisabled) {   //Activity is not finishing

                        // A ready bitmap takes precedence over the URL. Both requests share the
                        // placeholder, no animation, fit-center scaling, a 400 by 400 cap and
                        // RGB_565 decoding, which uses 2 bytes per pixel instead of 4.
                        if (videoThumbnail != null) {
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(videoThumbnail)
                                    .placeholder(R.drawable.play2_vid)
                                    .apply(new RequestOptions()
                                            .dontAnimate()
                                            .fitCenter()
                                            .override(400, 400)
                                            .format(DecodeFormat.PREFER_RGB_565))
                                    .into(activity.thumbnailView);
                        } else {
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(thumbnailUrl)
                                    .placeholder(R.drawable.play2_vid)
                                    .apply(new RequestOptions()
                                            .dontAnimate()
                                            .fitCenter()
                                            .override(400, 400)
                                            .format(DecodeFormat.PREFER_RGB_565))
                                    .into(activity.thumbnailView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

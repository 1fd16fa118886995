package pridatix.india.independenceday2018.status.Adapters;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Models.ModelStatus;

/**
 * Row click of three lists, picked by mode. 0: a video status (VideoAdapter, ModelStatus) plays
 * after the app's ad. 1: a quality row (VideoQualityAdapter, its VideoQualityViewHolder) is handed
 * to the adapter's item click listener. 2: an image status (WAImageAdapter, ModelStatus) opens full
 * screen after the app's ad.
 */
public class ItemActionClickListener implements View.OnClickListener {
    public final Object adapter;
    public final Object payload;
    public final int mode;

    public ItemActionClickListener(Object adapter, Object payload, int mode) {
        this.adapter = adapter;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                VideoAdapter videoAdapter = (VideoAdapter) this.adapter;
                ModelStatus status = (ModelStatus) this.payload;
                // A document status is played from its Uri string, a File status from its path.
                MainVIDApp.getInstance().ShowOwnAdsOnApp((AppCompatActivity) videoAdapter.context,
                        new VideoAdapter.PlayVideoAfterAd(videoAdapter, status.getPathStatus(), status.getTitleStatus()));
                return;
            }
            case 1: {
                VideoQualityAdapter qualityAdapter = (VideoQualityAdapter) this.adapter;
                VideoQualityAdapter.VideoQualityViewHolder holder = (VideoQualityAdapter.VideoQualityViewHolder) this.payload;
                // The position is read at click time, so a row moved since binding still reports
                // its own.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && qualityAdapter.itemClickListener != null) {
                    qualityAdapter.itemClickListener.onItemClick(view, position, qualityAdapter.fileNames.get(position));
                }
                return;
            }
            default: {
                WAImageAdapter imageAdapter = (WAImageAdapter) this.adapter;
                ModelStatus status = (ModelStatus) this.payload;
                MainVIDApp.getInstance().ShowOwnAdsOnApp((AppCompatActivity) imageAdapter.context,
                        new WAImageAdapter.ShowImageAfterAd(imageAdapter, status));
                return;
            }
        }
    }
}

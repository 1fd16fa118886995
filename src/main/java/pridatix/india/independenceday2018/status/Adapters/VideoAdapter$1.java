package pridatix.india.independenceday2018.status.Adapters;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import pridatix.india.independenceday2018.status.Activities.VideoFilePlayer;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

/**
 * Ad callback that opens VideoFilePlayer with the path and name fixed at construction. The value i
 * is ignored.
 */
class VideoAdapter$1 implements AdOnStatus {
    public final VideoAdapter adapter;
    public final String filePath;
    public final String fileName;

    public VideoAdapter$1(VideoAdapter videoAdapter, String str, String str2) {
        this.adapter = videoAdapter;
        this.filePath = str;
        this.fileName = str2;
    }

    @Override
    public void adsStatusChanged(int i) {
        // Requires adapter.context to be an AppCompatActivity. Finishing is checked only before
        // posting, not when the runnable runs.
        if (!((AppCompatActivity) this.adapter.context).isFinishing()) {
            ((AppCompatActivity) this.adapter.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(VideoAdapter$1.this.adapter.context, VideoFilePlayer.class);
                    intent.putExtra("filePath", VideoAdapter$1.this.filePath);
                    intent.putExtra("type_", "download");
                    intent.putExtra("fileName", VideoAdapter$1.this.fileName);
                    VideoAdapter$1.this.adapter.context.startActivity(intent);
                }
            });
        }
    }
}

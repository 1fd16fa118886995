/*
 * Lists status videos as thumbnails, each with a save button that is hidden when a file of the
 * same name already sits in the save folder. Tapping save copies the file through
 * ComVIDDataClass.copyVIDDataFile using the container view, then rebinds every row so the exists
 * check runs again. A thumbnail tap goes to ItemActionClickListener with code 0. PlayVideoAfterAd
 * starts VideoFilePlayer with a stored path and name once an ad status change arrives. The context
 * is captured in onCreateViewHolder and must exist before any bind.
 */
package pridatix.india.independenceday2018.status.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import pridatix.india.independenceday2018.status.Activities.VideoFilePlayer;
import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;
import pridatix.india.independenceday2018.status.Utils.ComVIDDataClass;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<ItemDataViewHolder> {

    public Context context;
    /**
     * Passed to the copy routine on every save tap.
     */
    public final RelativeLayout container;
    public final List<ModelStatus> statuses;

    public VideoAdapter(List<ModelStatus> statuses, RelativeLayout container) {
        this.statuses = statuses;
        this.container = container;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemDataViewHolder holder, int position) {

        ModelStatus status = statuses.get(position);
        String filename;

        // The file name comes from the document URI through getFileName for API 30 statuses,
        // otherwise from the File; it keys the saved-copy check below.
        if (status.isStatusApi30()) {
            Glide.with(context).load(status.getDocumentDataFile().getUri()).into(holder.thumbnailView);
            filename = ComVIDDataClass.getFileName(context, status.getDocumentDataFile().getUri());
        } else {
            Glide.with(context).load(status.getFileStatus()).into(holder.thumbnailView);
            filename = status.getFileStatus().getName();
        }

        //check if the file already saved to eliminate it from save option
        File file;
        // From Android 10 (Q), saved copies are looked up in DCIM/status_saver, so "a.mp4" maps to
        // DCIM/status_saver/a.mp4. Older versions use ComVIDDataClass.saveDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    + File.separator + "status_saver/" + filename);
        } else {
            file = new File(ComVIDDataClass.saveDir + "/" + filename);
        }
        // Both exists and isFile are required, so a directory with the same name does not hide the
        // button. Visibility is set in both branches because recycled rows keep whatever was set
        // last.
        if (file.exists() && file.isFile())
            holder.saveButton.setVisibility(View.GONE);
        else holder.saveButton.setVisibility(View.VISIBLE);

        //play the video
        holder.thumbnailView.setOnClickListener(new ItemActionClickListener(this, status, 0));

        //download the video to gallery
        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //download or save the file to gallery
                ComVIDDataClass.copyVIDDataFile(status, context, container);
                // Rebinding all rows reruns the saved-copy check, which hides this button once the
                // copy is present.
                notifyDataSetChanged();
            }
        });

    }

    @NonNull
    @Override
    public ItemDataViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Captured here for binding and for PlayVideoAfterAd, which casts it to AppCompatActivity.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.wa_image_view, viewGroup, false);
        return new ItemDataViewHolder(view);
    }

    /**
     * An ad callback that plays a video by path and name once the ad state changes; the int it
     * receives is not read.
     */
    static class PlayVideoAfterAd implements AdOnStatus {
        public final VideoAdapter adapter;
        public final String filePath;
        public final String fileName;

        public PlayVideoAfterAd(VideoAdapter adapter, String filePath, String fileName) {
            this.adapter = adapter;
            this.filePath = filePath;
            this.fileName = fileName;
        }

        @Override
        public void adsStatusChanged(int i) {
            // Nothing starts if the activity is closing; the start is posted to the UI thread.
            if (!((AppCompatActivity) this.adapter.context).isFinishing()) {
                ((AppCompatActivity) this.adapter.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The player receives the path, the type "download" and the display name
                        // as extras.
                        Intent intent = new Intent(PlayVideoAfterAd.this.adapter.context, VideoFilePlayer.class);
                        intent.putExtra("filePath", PlayVideoAfterAd.this.filePath);
                        intent.putExtra("type_", "download");
                        intent.putExtra("fileName", PlayVideoAfterAd.this.fileName);
                        PlayVideoAfterAd.this.adapter.context.startActivity(intent);
                    }
                });
            }
        }
    }
}

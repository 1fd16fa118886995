/*
 * Shows already saved statuses as thumbnails, each with a save button repurposed as delete, a
 * share button and tap-to-open. The context is captured in onCreateViewHolder and then used by
 * binding and by OpenFileAfterAd, so rows must be created before they are bound. Delete goes to
 * DeleteFileListener with the row position. Share and full-screen taps go to
 * SavedFileActionListener with codes 0 and 1. OpenFileAfterAd runs after an ad status change and,
 * if the activity is not finishing, either starts VideoFilePlayer for a video or shows the image
 * in a full-screen dialog on the UI thread.
 */
package pridatix.india.independenceday2018.status.Adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.status.tasks.DeleteFileListener;

import pridatix.india.independenceday2018.status.Activities.VideoFilePlayer;
import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

import com.bumptech.glide.Glide;

import java.util.List;

public class SavedFilesAdapter extends RecyclerView.Adapter<ItemDataViewHolder> {

    /**
     * Null until the first row is created; the nested OpenFileAfterAd casts it to
     * AppCompatActivity, so the parent view's context must be one.
     */
    public Context context;
    public final List<ModelStatus> statuses;

    public SavedFilesAdapter(List<ModelStatus> statuses) {
        this.statuses = statuses;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemDataViewHolder holder, int position) {

        //when the status is saved eliminate the save option and replace it with delete

        holder.saveButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.delete_data));

        // Both buttons are made visible explicitly on every bind, so a recycled row shows both.
        holder.shareButton.setVisibility(View.VISIBLE);
        holder.saveButton.setVisibility(View.VISIBLE);

        // The position indexes statuses directly; the list must still hold that index when the row
        // is bound.
        ModelStatus status = statuses.get(position);

        // Statuses flagged for API 30 carry a document file whose URI is loaded; the others carry
        // a plain File.
        if (status.isStatusApi30()) {
            Glide.with(context).load(status.getDocumentDataFile().getUri()).into(holder.thumbnailView);
        } else {
            Glide.with(context).load(status.getFileStatus()).into(holder.thumbnailView);
        }

        //delete the status when saved
        holder.saveButton.setOnClickListener(new DeleteFileListener(this, status, position));


        //share the status
        holder.shareButton.setOnClickListener(new SavedFileActionListener(this, status, 0));


        //full Screen
        holder.thumbnailView.setOnClickListener(new SavedFileActionListener(this, status, 1));

    }

    @NonNull
    @Override
    public ItemDataViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Captured here because the constructor takes no context; onBindViewHolder and
        // OpenFileAfterAd depend on it.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.wa_saved_files, viewGroup, false);
        return new ItemDataViewHolder(view);
    }

    /**
     * An ad callback that opens one saved status once the ad state changes; the int it receives is
     * not read.
     */
    static class OpenFileAfterAd implements AdOnStatus {
        public final SavedFilesAdapter adapter;
        public final ModelStatus status;

        @Override
        public void adsStatusChanged(int i) {
            // Skips everything when the activity is closing; the work is then posted to the UI
            // thread because the callback's thread is not known here.
            if (!((AppCompatActivity) this.adapter.context).isFinishing()) {
                ((AppCompatActivity) this.adapter.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Videos go to the player activity, and anything else is shown as an image
                        // in a dialog.
                        if (OpenFileAfterAd.this.status.isStatusVideo()) {
                            // Checked again inside run because the activity may start finishing
                            // between posting and running.
                            if (!((AppCompatActivity) OpenFileAfterAd.this.adapter.context).isFinishing()) {
                                Intent intent = new Intent(OpenFileAfterAd.this.adapter.context, VideoFilePlayer.class);
                                // The video branch always takes the path and name from
                                // getFileStatus, while the image branch below picks the document
                                // URI for API 30 statuses.
                                intent.putExtra("filePath", OpenFileAfterAd.this.status.getFileStatus().getAbsolutePath());
                                intent.putExtra("type_", "download");
                                intent.putExtra("fileName", OpenFileAfterAd.this.status.getFileStatus().getName());
                                OpenFileAfterAd.this.adapter.context.startActivity(intent);
                                return;
                            }
                            // When the activity is finishing, no player is started and no dialog
                            // is shown.
                            return;
                        }
                        // Image branch: the status is shown full screen in a dialog built from the
                        // full_screen_img layout.
                        AlertDialog.Builder builder = new AlertDialog.Builder(OpenFileAfterAd.this.adapter.context);
                        // Inflated with no parent because the view becomes the dialog's own
                        // content.
                        View inflate = LayoutInflater.from(OpenFileAfterAd.this.adapter.context).inflate(R.layout.full_screen_img, null);
                        builder.setView(inflate);
                        ImageView imageView = (ImageView) inflate.findViewById(R.id.img);
                        if (OpenFileAfterAd.this.status.isStatusApi30()) {
                            Glide.with(OpenFileAfterAd.this.adapter.context).load(OpenFileAfterAd.this.status.getDocumentDataFile().getUri()).into(imageView);
                        } else {
                            Glide.with(OpenFileAfterAd.this.adapter.context).load(OpenFileAfterAd.this.status.getFileStatus()).into(imageView);
                        }
                        Dialog create = builder.create();
                        // The sliding animation is set on the window attributes before show, so it
                        // applies when the dialog opens.
                        create.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
                        // No title; it has to be requested before show builds the content.
                        create.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A transparent background leaves only the image layout visible.
                        create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Shown only after the title feature and background are set above.
                        create.show();
                    }
                });
            }
        }

        /**
         * Keeps the adapter so its context can be reached when the callback fires later.
         */
        public OpenFileAfterAd(SavedFilesAdapter adapter, ModelStatus status) {
            this.adapter = adapter;
            this.status = status;
        }
    }
}

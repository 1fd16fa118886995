/*
 * Lists status images as thumbnails, each with a save button that is hidden when a file of the
 * same name already exists in the save folder. Saving copies the file through
 * ComVIDDataClass.copyVIDDataFile with the container, then rebinds all rows so the check runs
 * again. A thumbnail tap goes to ItemActionClickListener with code 2. ShowImageAfterAd shows the
 * image full screen in a dialog once an ad status change arrives. The context is set in
 * onCreateViewHolder and used by both binding and the callback.
 */
package pridatix.india.independenceday2018.status.Adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;
import pridatix.india.independenceday2018.status.Utils.ComVIDDataClass;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class WAImageAdapter extends RecyclerView.Adapter<ItemDataViewHolder> {

    public final List<ModelStatus> statuses;
    /**
     * Handed to the copy routine on each save tap.
     */
    public final RelativeLayout container;

    /**
     * Null until the first row is created; ShowImageAfterAd casts it to AppCompatActivity.
     */
    public Context context;

    public WAImageAdapter(List<ModelStatus> statuses, RelativeLayout container) {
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

        // API 30 statuses expose a document file, so both the thumbnail and the name come from its
        // URI.
        if (status.isStatusApi30()) {

            //display the image
            Glide.with(context).load(status.getDocumentDataFile().getUri()).into(holder.thumbnailView);
            // The display name resolved from the URI keys the saved-copy check below.
            filename = ComVIDDataClass.getFileName(context, status.getDocumentDataFile().getUri());
        } else {
            Glide.with(context).load(status.getFileStatus()).into(holder.thumbnailView);
            // Older statuses are plain files, so their name is read directly.
            filename = status.getFileStatus().getName();
        }

        //when the image file is saved eliminate it from save option
        File file;
        // From Android 10 (Q) the copy is expected in DCIM/status_saver, so "b.jpg" maps to
        // DCIM/status_saver/b.jpg. Earlier versions look under ComVIDDataClass.saveDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    + File.separator + "status_saver/" + filename);
        } else {
            file = new File(ComVIDDataClass.saveDir + "/" + filename);
        }
        // The button hides only for an existing regular file; setting both branches resets
        // recycled rows.
        if (file.exists() && file.isFile())
            holder.saveButton.setVisibility(View.GONE);
        else holder.saveButton.setVisibility(View.VISIBLE);


        //download or save the file to gallery
        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //download the status
                ComVIDDataClass.copyVIDDataFile(status, context, container);
                // Rebinding every row reruns the saved-copy check, so a saved image loses its save
                // button.
                notifyDataSetChanged();
            }
        });

        //show the full screen
        holder.thumbnailView.setOnClickListener(new ItemActionClickListener(this, status, 2));


    }

    @NonNull
    @Override
    public ItemDataViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Kept for binding and for the ad callback, which relies on it being an activity.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.wa_image_view, viewGroup, false);
        return new ItemDataViewHolder(view);

    }

    /**
     * An ad callback that shows one status image full screen; the int it receives is not read.
     */
    static class ShowImageAfterAd implements AdOnStatus {
        public final WAImageAdapter adapter;
        public final ModelStatus status;

        public ShowImageAfterAd(WAImageAdapter adapter, ModelStatus status) {
            this.adapter = adapter;
            this.status = status;
        }

        @Override
        public void adsStatusChanged(int i) {
            // The finishing check runs once, before posting, and is not repeated inside run.
            if (!((AppCompatActivity) this.adapter.context).isFinishing()) {
                ((AppCompatActivity) this.adapter.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowImageAfterAd.this.adapter.context);
                        // Inflated without a parent because it becomes the dialog's whole content.
                        View inflate = LayoutInflater.from(ShowImageAfterAd.this.adapter.context).inflate(R.layout.full_screen_img, null);
                        builder.setView(inflate);
                        ImageView imageView = (ImageView) inflate.findViewById(R.id.img);
                        // The same source choice as the thumbnail: the URI for API 30 statuses,
                        // the File otherwise.
                        if (ShowImageAfterAd.this.status.isStatusApi30()) {
                            Glide.with(ShowImageAfterAd.this.adapter.context).load(ShowImageAfterAd.this.status.getDocumentDataFile().getUri()).into(imageView);
                        } else {
                            Glide.with(ShowImageAfterAd.this.adapter.context).load(ShowImageAfterAd.this.status.getFileStatus()).into(imageView);
                        }
                        Dialog create = builder.create();
                        // The animation is set on the window attributes before the dialog is
                        // shown.
                        create.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
                        // No title; it must be requested before show installs the content.
                        create.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A transparent background, so only the inflated image layout shows.
                        create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Shown only after the title feature and transparent background are set
                        // above.
                        create.show();
                    }
                });
            }
        }
    }
}

package pridatix.india.independenceday2018.status.Adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import pridatix.india.independenceday2018.status.Activities.VideoFilePlayer;
import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

import com.bumptech.glide.Glide;

/**
 * Runs when the ad flow reports back for a saved item. Videos open in VideoFilePlayer and images
 * in a full-screen dialog. The value i is not used.
 */
class SavedFilesAdapter$1 implements AdOnStatus {
    public final SavedFilesAdapter adapter;
    public final ModelStatus status;

    @Override
    public void adsStatusChanged(int i) {
        // adapter.context must be an AppCompatActivity or the cast throws. Nothing is shown once
        // the activity is finishing.
        if (!((AppCompatActivity) this.adapter.context).isFinishing()) {
            ((AppCompatActivity) this.adapter.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SavedFilesAdapter$1.this.status.isStatusVideo()) {
                        // Checked again because the activity may start finishing between posting
                        // and running.
                        if (!((AppCompatActivity) SavedFilesAdapter$1.this.adapter.context).isFinishing()) {
                            Intent intent = new Intent(SavedFilesAdapter$1.this.adapter.context, VideoFilePlayer.class);
                            // The player gets the absolute path, the file name and the type
                            // "download".
                            intent.putExtra("filePath", SavedFilesAdapter$1.this.status.getFileStatus().getAbsolutePath());
                            intent.putExtra("type_", "download");
                            intent.putExtra("fileName", SavedFilesAdapter$1.this.status.getFileStatus().getName());
                            SavedFilesAdapter$1.this.adapter.context.startActivity(intent);
                            return;
                        }
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(SavedFilesAdapter$1.this.adapter.context);
                    // Inflated with no parent, because the dialog supplies the window.
                    View inflate = LayoutInflater.from(SavedFilesAdapter$1.this.adapter.context).inflate(R.layout.full_screen_img, null);
                    builder.setView(inflate);
                    ImageView imageView = (ImageView) inflate.findViewById(R.id.img);
                    if (SavedFilesAdapter$1.this.status.isStatusApi30()) {
                        Glide.with(SavedFilesAdapter$1.this.adapter.context).load(SavedFilesAdapter$1.this.status.getDocumentDataFile().getUri()).into(imageView);
                    } else {
                        Glide.with(SavedFilesAdapter$1.this.adapter.context).load(SavedFilesAdapter$1.this.status.getFileStatus()).into(imageView);
                    }
                    Dialog create = builder.create();
                    // The animation style is set on the window before show, so the opening uses
                    // it.
                    create.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
                    // 1 is Window.FEATURE_NO_TITLE, and it has to be requested before show builds
                    // the content.
                    create.requestWindowFeature(1);
                    // Color 0 is fully transparent, leaving only the image layout visible.
                    create.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    create.show();
                }
            });
        }
    }

    public SavedFilesAdapter$1(SavedFilesAdapter savedFilesAdapter, ModelStatus modelStatus) {
        this.adapter = savedFilesAdapter;
        this.status = modelStatus;
    }
}

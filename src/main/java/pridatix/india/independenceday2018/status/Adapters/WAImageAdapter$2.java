package pridatix.india.independenceday2018.status.Adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

import com.bumptech.glide.Glide;

/**
 * Ad callback that shows the image status in a borderless full-screen dialog. The value i is
 * ignored.
 */
class WAImageAdapter$2 implements AdOnStatus {
    public final WAImageAdapter adapter;
    public final ModelStatus status;

    public WAImageAdapter$2(WAImageAdapter wAImageAdapter, ModelStatus modelStatus) {
        this.adapter = wAImageAdapter;
        this.status = modelStatus;
    }

    @Override
    public void adsStatusChanged(int i) {
        // adapter.context must be an AppCompatActivity, and the dialog is skipped once it is
        // finishing. The dialog is built on the UI thread whichever thread the callback comes
        // from.
        if (!((AppCompatActivity) this.adapter.context).isFinishing()) {
            ((AppCompatActivity) this.adapter.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WAImageAdapter$2.this.adapter.context);
                    View inflate = LayoutInflater.from(WAImageAdapter$2.this.adapter.context).inflate(R.layout.full_screen_img, null);
                    builder.setView(inflate);
                    ImageView imageView = (ImageView) inflate.findViewById(R.id.img);
                    if (WAImageAdapter$2.this.status.isStatusApi30()) {
                        // Document-backed statuses load from their Uri, others from the File.
                        Glide.with(WAImageAdapter$2.this.adapter.context).load(WAImageAdapter$2.this.status.getDocumentDataFile().getUri()).into(imageView);
                    } else {
                        Glide.with(WAImageAdapter$2.this.adapter.context).load(WAImageAdapter$2.this.status.getFileStatus()).into(imageView);
                    }
                    Dialog create = builder.create();
                    create.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
                    // 1 is Window.FEATURE_NO_TITLE and must be requested before show installs the
                    // content.
                    create.requestWindowFeature(1);
                    // Color 0 is transparent, so only the inflated image layout shows.
                    create.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    create.show();
                }
            });
        }
    }
}

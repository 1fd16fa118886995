package pridatix.india.independenceday2018.status.Adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Models.ModelStatus;

/**
 * Click on a saved status. Mode 0 shares the file through the app's FileProvider; mode 1 opens it
 * (player or full-screen image) after the app's ad.
 */
public class SavedFileActionListener implements View.OnClickListener {
    public final SavedFilesAdapter adapter;
    public final ModelStatus status;
    public final int mode;

    public SavedFileActionListener(SavedFilesAdapter adapter, ModelStatus status, int mode) {
        this.adapter = adapter;
        this.status = status;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // The same authority as the provider in the manifest and in ComVIDDataClass.
                Uri uri = FileProvider.getUriForFile(adapter.context,
                        "pridatix.india.independenceday2018.status.provider", status.getFileStatus());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(status.isStatusVideo() ? "video/*" : "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                adapter.context.startActivity(Intent.createChooser(intent, "Share"));
                return;
            }
            default: {
                MainVIDApp.getInstance().ShowOwnAdsOnApp((AppCompatActivity) adapter.context,
                        new SavedFilesAdapter.OpenFileAfterAd(adapter, status));
                return;
            }
        }
    }
}

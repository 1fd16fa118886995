/*
 * Shows one image full screen, with share, save and back actions. onCreate reads the path, name
 * and type from the extras, decides whether the save action appears, loads the image with Glide
 * into the zoomable view and sets up banner and app-wide ads. onClick dispatches by view id. The
 * save action shows only for type "status" and only when no file of that name already sits in the
 * download folder, and a successful save hides it again.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import pridatix.india.independenceday2018.status.Interfaces.Listen_Video_DataStore;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.PhotosZoomClass;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import com.bumptech.glide.Glide;

import java.io.File;

public class FullImageViewer extends AllActivityParentClass implements View.OnClickListener
{
    public SharedPreferences prefs;
    public ImageView backButton;
    public PhotosZoomClass mainImage;
    /**
     * Each action is clickable on both its layout and its icon.
     */
    public RelativeLayout shareLayout,saveLayout;
    public ImageView shareButton,saveButton;
    /**
     * fileUri is used as a Glide source, as a file path for sharing and as a parsed Uri for
     * saving.
     */
    public String fileUri,fileName,mediaType;

    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        getWindow().setStatusBarColor(Color.parseColor("#000000"));
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        this.backButton = (ImageView)findViewById(R.id.imgBack);
        this.mainImage = (PhotosZoomClass) findViewById(R.id.imgMainImage);
        this.shareLayout = (RelativeLayout)findViewById(R.id.realtiveShare);
        this.saveLayout = (RelativeLayout)findViewById(R.id.realtiveShave);
        this.shareButton = (ImageView)findViewById(R.id.imgShare);
        this.saveButton = (ImageView)findViewById(R.id.imgSave);
        this.backButton.setOnClickListener(this);
        this.shareLayout.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.saveLayout.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        // Without extras these three fields stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        {
            fileUri = extras.getString("file_uri");
            fileName = extras.getString("file_name");
            mediaType = extras.getString("type_");
        }

        if (mediaType.equalsIgnoreCase("status")){ this.saveLayout.setVisibility(View.VISIBLE); }
        else { this.saveLayout.setVisibility(View.GONE); }
        // An existing copy under Download/DownloaderFiles/HStatus on external storage hides the
        // save action whatever the type.
        File f = new File(Environment.getExternalStorageDirectory().toString() + File.separator +
                "Download" + File.separator + "DownloaderFiles/HStatus/" + fileName);
        if (f.exists() && f.isFile()) {
            this.saveLayout.setVisibility(View.GONE);
        }
        else {
            if (mediaType.equalsIgnoreCase("status")){ this.saveLayout.setVisibility(View.VISIBLE); }
        }
        Glide.with(this).load(fileUri).into(this.mainImage);
        // These ids are the ones applyInitData stored during the splash.
        String bannerId = prefs.getString("banner_id_app","");
        String nativeId = prefs.getString("native_id_app","");
        showBannerAds(bannerId,nativeId,0);
        // App-wide ad loading runs in addition to this screen's banner.
        MainVIDApp.getInstance().LoadAdsOverTheApp(this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    { super.onPointerCaptureChanged(hasCapture); }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.realtiveShare || view.getId() == R.id.imgShare)
        {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The read grant applies to the URIs in the intent's ClipData, so the same URI is
                // set there as well as in EXTRA_STREAM.
                // The downloads list passes a file path, which other apps read through the FileProvider.
                Uri shareUri = FileProvider.getUriForFile(this, "pridatix.india.independenceday2018.status.provider", new File(this.fileUri));
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                // The file name travels as accompanying text for apps that show it.
                intent.putExtra(Intent.EXTRA_TEXT, this.fileName);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setClipData(ClipData.newUri(getContentResolver(), getString(R.string.app_name), shareUri));
                startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        else if (view.getId() == R.id.realtiveShave || view.getId() == R.id.imgSave) {
            // sendFileInDownFolder copies the file into the download folder and reports back
            // through onFileMoved, where a result of 1 means success.
            UtilsDataVID.sendFileInDownFolder(this, this.fileName, Uri.parse(this.fileUri),
                    true, -1, false,
                    new Listen_Video_DataStore()
            {
                @Override
                public void onFileMoved(int result, int position, String path) {
                    // The callback can arrive after the screen is closing, so views and toasts are
                    // left alone then.
                    if(isFinishing())return;
                    if (result == 1) {
                        // Hiding the action stops the same status from being saved twice.
                        saveLayout.setVisibility(View.GONE);
                        UtilsDataVID.showOwnToastMsg(getResources().getString(R.string.status_saved), FullImageViewer.this, false);
                    } else {
                        UtilsDataVID.showOwnToastMsg(getResources().getString(R.string.failed_status_saved), FullImageViewer.this, false);
                    }
                }
            });
        }
        else if (view.getId() == R.id.imgBack) { onBackPressed(); }
    }

    @Override
    public final void onDestroy()
    { destActivityBannerAD(); super.onDestroy(); }
}

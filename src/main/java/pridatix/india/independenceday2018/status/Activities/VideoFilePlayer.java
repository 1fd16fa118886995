package pridatix.india.independenceday2018.status.Activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;

import java.io.File;

/**
 * Plays one local video from the "filePath", "type_" and "fileName" extras, with the standard
 * media controls. Back goes through the app's ad and then finishes (ActivityTask kind 4).
 */
public class VideoFilePlayer extends AllActivityParentClass implements View.OnClickListener {

    /**
     * Set once playback has started; the screen then finishes with RESULT_OK, which makes the
     * downloads list offer the rating dialog.
     */
    public boolean returnResult = false;
    public VideoView videoView;
    public TextView nameView;
    public ImageView backButton;
    public SharedPreferences prefs;
    /**
     * Every caller passes "download" as type.
     */
    public String filePath, fileType, fileName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getWindow().setStatusBarColor(Color.parseColor("#000000"));
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        videoView = findViewById(R.id.videoView);
        nameView = findViewById(R.id.txtVideoName);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filePath = extras.getString("filePath");
            fileType = extras.getString("type_");
            fileName = extras.getString("fileName");
        }
        // Callers that know no name pass "", so the file's own name is shown then.
        if (fileName != null && !fileName.isEmpty()) {
            nameView.setText(fileName);
        } else if (filePath != null) {
            nameView.setText(new File(filePath).getName());
        }

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
                returnResult = true;
            }
        });
        if (filePath != null) {
            // A status from the granted folder comes as a content Uri; a path goes through
            // Uri.fromFile, which encodes characters such as '#' or spaces that a parsed path would lose.
            videoView.setVideoURI(filePath.startsWith("content://") ? Uri.parse(filePath) : Uri.fromFile(new File(filePath)));
        }

        showBannerAds(prefs.getString("banner_id_app", ""), prefs.getString("native_id_app", ""), 0);
        MainVIDApp.getInstance().LoadAdsOverTheApp(this);
    }

    @Override
    public void onBackPressed() {
        MainVIDApp.getInstance().ShowOwnAdsOnApp(this, new AdStatusRunner(this, 3));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Keeps the position, so the controls resume from there.
        videoView.pause();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        videoView.stopPlayback();
        destActivityBannerAD();
        super.onDestroy();
    }
}

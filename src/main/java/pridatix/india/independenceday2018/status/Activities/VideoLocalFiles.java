/*
 * Shows the device's videos as a three-column thumbnail grid. On creation it checks the read
 * permission that fits the SDK level. That is READ_MEDIA_VIDEO on API 33 and above, and
 * READ_EXTERNAL_STORAGE below. If it is granted, loading starts; otherwise it is requested with
 * code 123, and the result callback either loads or shows a toast. Loading queries MediaStore on a
 * background AsyncTask and passes the file paths to a listener on the main thread. That listener
 * builds the adapter and swaps the empty view for the grid. Tapping a cell runs the app's ad call,
 * then opens VideoFilePlayer with that path.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>VideoLocalFiles</h1>
 * <b>VideoLocalFiles Class</b>
 * <p>
 * This class is used for getting the video list from device.
 */

public class VideoLocalFiles extends AllActivityParentClass implements View.OnClickListener {


    /**
     * Default for the back-press preference read in onBackPressed.
     */
    public static final int ZERO_CODE = 0;
    public RecyclerView videoRecycler;
    public LinearLayout emptyLayout;

    public VideoDataAdapter videoAdapter;

    public ImageView backButton;
    public SharedPreferences preferences;


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_local_videos);

        final int sdkINT = android.os.Build.VERSION.SDK_INT;

        getWindow().setStatusBarColor(Color.parseColor("#E1E1E1"));
        getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));

        videoRecycler = findViewById(R.id.videoFileRV);
        backButton = findViewById(R.id.back);
        emptyLayout = findViewById(R.id.noDataLL);
        backButton.setOnClickListener(this);
        // The empty view is shown and the grid hidden until a load finishes with at least one
        // path.
        emptyLayout.setVisibility(View.VISIBLE);
        videoRecycler.setVisibility(View.GONE);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        videoRecycler.setLayoutManager(layoutManager);
        preferences = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        // Skips the permission check and load when the activity is already finishing.
        if (!isFinishing()) {
            // Check if permission is granted
            boolean isGranted = false;
            // TIRAMISU is API 33, where video access moved to the READ_MEDIA_VIDEO permission.
            if (sdkINT >= Build.VERSION_CODES.TIRAMISU) {
                int permissionGranted = ContextCompat.checkSelfPermission(VideoLocalFiles.this, Manifest.permission.READ_MEDIA_VIDEO);
                if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                    loadLocalVideos();

                }
            } else {
                int permissionGranted = ContextCompat.checkSelfPermission(VideoLocalFiles.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                    loadLocalVideos();

                }

            }
            // isGranted stays false when the check fails, and only then is the user asked.
            if (!isGranted) {
                requestStoragePermission();
            }

        }

        // Same preference keys as the download screen, with 0 as the last argument here.
        showBannerAds(preferences.getString("banner_video_list", ""), preferences.getString("native_video_list", ""), 0);
        MainVIDApp.getInstance().LoadAdsOverTheApp(this);
    }

    /**
     * Below API 23 (M) permissions are granted at install time, so loading starts directly. Above
     * it, request code 123 is what onRequestPermissionsResult matches.
     */
    public final void requestStoragePermission() {
        final int sdkINT = android.os.Build.VERSION.SDK_INT;
        // Request the permission from the user
        if (sdkINT >= Build.VERSION_CODES.M) {
            if (sdkINT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, 123);

            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
            }
        } else {
            loadLocalVideos();
        }

    }

    /**
     * Each call starts a new task, and its callback installs a new adapter over the paths
     * returned.
     */
    public final void loadLocalVideos() {

        DeviceVideoLoaderTask task = new DeviceVideoLoaderTask(this, new DeviceVideoLoaderTask.OnVideosLoadedListener() {
            @Override
            public void onVideosLoaded(List<String> videoPaths) {
                videoAdapter = new VideoDataAdapter(VideoLocalFiles.this, videoPaths);
                videoRecycler.setAdapter(videoAdapter);
                // The grid replaces the empty view only when videos were found.
                emptyLayout.setVisibility(videoPaths.isEmpty() ? View.VISIBLE : View.GONE);
                videoRecycler.setVisibility(videoPaths.isEmpty() ? View.GONE : View.VISIBLE);

            }
        });
        task.execute();
    }

    @Override
    public void onBackPressed() {
        // A preference of 0 finishes at once; any other value goes through the ad call with
        // AdStatusRunner and code 4.
        if (preferences.getInt("is_backpress_ads", ZERO_CODE) == ZERO_CODE) {
            finish();
        } else {
            MainVIDApp.getInstance().ShowOwnAdsOnApp(VideoLocalFiles.this, new AdStatusRunner(this, 4));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }


    @Override
    public final void onDestroy() {
        destActivityBannerAD();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, since each request asks for one permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Check if the permission request was granted or denied
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission to read videos was granted
            loadLocalVideos();
        } else {
            // A different request code, an empty result array or a denial all end here. Nothing is
            // loaded, so the empty view stays visible.
            String storage = getResources().getString(R.string.Storage_Permission_deny);
            Toast.makeText(this, storage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the path list by reference. The context must be an AppCompatActivity, because the
     * click handler casts it to one.
     */
    public static class VideoDataAdapter extends RecyclerView.Adapter<VideoDataAdapter.VideoViewDataHolder> {

        public Context context;
        public List<String> videoPaths;

        public VideoDataAdapter(Context context, List<String> videoPaths) {
            this.context = context;
            this.videoPaths = videoPaths;
        }

        @Override
        public VideoViewDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.video_view, parent, false);
            return new VideoViewDataHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoViewDataHolder holder, int position) {
            // Final so the click listener below can capture this row's path.
            final String path = videoPaths.get(position);
            // Glide takes the frame time in microseconds, so 1,000,000 picks the frame one second
            // into the video.
            RequestOptions options = new RequestOptions().frame(1000000);

            Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .apply(options)
                    .into(holder.thumbnail);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The player starts after the ad call reports any status, unless the activity
                    // is finishing by then. runOnUiThread makes the launch happen on the main
                    // thread, whichever thread delivers the callback.
                    MainVIDApp.getInstance().ShowOwnAdsOnApp((AppCompatActivity) context, new AdOnStatus() {
                        @Override
                        public void adsStatusChanged(int status) {
                            if (!((AppCompatActivity) context).isFinishing()) {
                                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Passes the file path, type "download" and an empty file
                                        // name to the player.
                                        Intent i = new Intent(context, VideoFilePlayer.class);
                                        i.putExtra("filePath", path);
                                        i.putExtra("type_", "download");
                                        i.putExtra("fileName", "");
                                        context.startActivity(i);
                                    }
                                });

                            }

                        }
                    });


                }
            });

        }

        @Override
        public int getItemCount() {
            return videoPaths.size();
        }


        /**
         * Holds the thumbnail view found once per inflated cell, so binding does not search the
         * layout again.
         */
        public static class VideoViewDataHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public VideoViewDataHolder(View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.videoThumbnailImageView);


            }
        }
    }

    /**
     * doInBackground runs the MediaStore query on a worker thread, and onPostExecute delivers the
     * result on the main thread.
     */
    public static class DeviceVideoLoaderTask extends AsyncTask<Void, Void, List<String>> {

        public Context context;
        public OnVideosLoadedListener listener;

        public DeviceVideoLoaderTask(Context context, OnVideosLoadedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public final List<String> doInBackground(Void[] params) {
            List<String> paths = new ArrayList();
            // Only the _data column is read, rows where it is null are excluded, and date_added
            // DESC puts the newest first. Videos added at times 300, 100 and 200 therefore come
            // back in the order 300, 200, 100.
            String[] projection = new String[]{"_data"};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            Cursor query = context.getContentResolver().query(uri, projection, "_data IS NOT NULL", null, "date_added DESC");

            // A null cursor yields an empty list, and the empty view then stays visible.
            if (query != null) {
                while (query.moveToNext()) {
                    String path = query.getString(query.getColumnIndex("_data"));
                    paths.add(path);
                }

                query.close();
            }
            return paths;
        }

        @Override
        public final void onPostExecute(List<String> videoPaths) {
            // With no listener the loaded paths are dropped.
            if (listener != null) {
                listener.onVideosLoaded(videoPaths);

            }
        }


        /**
         * Receives the path list on the main thread once loading ends.
         */
        public interface OnVideosLoadedListener {
            void onVideosLoaded(List<String> videoPaths);
        }
    }
}

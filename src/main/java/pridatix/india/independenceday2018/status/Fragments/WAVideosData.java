/*
 * Shows videos in a two-column grid filled by a WAVideoLoadTask running on a background thread;
 * the task receives this fragment and its public items and adapter fields. onViewCreated binds the
 * views, runs the first load and wires swipe-to-refresh to getWaStatus. getWaStatus picks a loader
 * variant by Android version, or shows a toast when the statuses folder is missing on older
 * versions.
 */
package pridatix.india.independenceday2018.status.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pridatix.india.independenceday2018.status.Adapters.VideoAdapter;
import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.ComVIDDataClass;

import handlers.WAVideoLoadTask;

import java.util.ArrayList;

public class WAVideosData extends Fragment {
    public static final int defaultType = 0;
    public VideoAdapter adapter;
    public final ArrayList<ModelStatus> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public RelativeLayout imageContainer;
    public ImageView emptyFolderImage;

    public void getWaStatus() {
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The variant codes are swapped compared with WAImagesData: here Android 10 and later
            // pass 1 and older versions pass 0, so the two loaders do not share one mapping.
            new Thread(new WAVideoLoadTask(WAVideosData.this, 1)).start();
        } else if (ComVIDDataClass.statusesDir.exists()) {
            new Thread(new WAVideoLoadTask(WAVideosData.this, 0)).start();
        } else {
            // This is reached only before Android 10 with no statuses folder; items and the grid
            // stay unchanged.
            Toast.makeText(getActivity(), "No File Found", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_videos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.recyclerView = view.findViewById(R.id.rvVideos);
        this.imageContainer = view.findViewById(R.id.video_container);
        this.swipeRefresh = view.findViewById(R.id.swipeLay);
        this.emptyFolderImage = view.findViewById(R.id.emptyFolder);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        // The first load runs after every view is bound, so the null check in getWaStatus passes.
        getWaStatus();
        this.swipeRefresh.setOnRefreshListener(() -> WAVideosData.this.getWaStatus());
        super.onViewCreated(view, savedInstanceState);
    }
}

/*
 * Shows images in a two-column grid filled by a WAImageLoadTask running on a background thread;
 * the task receives this fragment and works through its public items and adapter fields.
 * onViewCreated binds the views, runs the first load and wires swipe-to-refresh to the same
 * getWAStatus call. getWAStatus picks loader variant 0 on Android 10 and later, variant 1 on older
 * versions when ComVIDDataClass.statusesDir exists, and otherwise only shows a toast.
 */
package pridatix.india.independenceday2018.status.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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

import pridatix.india.independenceday2018.status.Adapters.WAImageAdapter;
import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.ComVIDDataClass;

import status.ui.handlers.WAImageLoadTask;

import java.util.ArrayList;

public class WAImagesData extends Fragment {
    public static final int defaultType = 0;
    public WAImageAdapter adapter;
    public final ArrayList<ModelStatus> items = new ArrayList<>();

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public RelativeLayout imageContainer;
    public ImageView emptyFolderImage;

    public void getWAStatus() {
        // The null check covers calls made before onViewCreated binds the view. The spinner stops
        // at once, not when loading ends.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new WAImageLoadTask(WAImagesData.this, 0)).start();
        } else if (ComVIDDataClass.statusesDir.exists()) {
            new Thread(new WAImageLoadTask(WAImagesData.this, 1)).start();
        } else {
            Toast.makeText(getActivity(), "No File Found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_images, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rvImage);
        emptyFolderImage = view.findViewById(R.id.emptyFolder);
        imageContainer = view.findViewById(R.id.image_container);
        swipeRefresh = view.findViewById(R.id.swipeLay);
        // This replaces the process-wide VM policy with an empty one, so no StrictMode VM checks
        // run anywhere in the app from this point on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        // All four views are bound by now, so the null check in getWAStatus passes.
        getWAStatus();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WAImagesData.this.getWAStatus();
            }
        });
    }
}

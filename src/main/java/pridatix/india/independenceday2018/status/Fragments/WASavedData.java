/*
 * Lists saved files in a two-column grid. getVIDFiles checks the save folder, then starts a
 * FragmentTaskRunnable in mode 2 on a new thread, passing this fragment and
 * ComVIDDataClass.saveDir. That runnable refills items and posts its outcome through handler.
 * Swipe-to-refresh repeats the same call.
 */
package pridatix.india.independenceday2018.status.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pridatix.india.independenceday2018.status.Adapters.SavedFilesAdapter;
import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.ComVIDDataClass;

import java.io.File;
import java.util.ArrayList;

public class WASavedData extends Fragment {
    public static final int defaultType = 0;
    public SavedFilesAdapter adapter;
    public final ArrayList<ModelStatus> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public ImageView emptyFolderImage;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * background runnable's posts run on that thread.
     */
    public final Handler handler = new Handler();


    public void getVIDFiles() {
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
        File folder = new File(ComVIDDataClass.saveDir);
        // From Android 10 on, this check is skipped because the runnable lists DCIM/status_saver
        // rather than saveDir. Before that, a missing folder shows the empty image and starts no
        // thread.
        if (!folder.exists() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.emptyFolderImage.setVisibility(View.VISIBLE);
            return;
        }
        // The empty image is hidden before loading starts; the runnable reports an empty result
        // with code 1.
        this.emptyFolderImage.setVisibility(View.GONE);
        new Thread(new FragmentTaskRunnable(this, folder, 2)).start();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_saved, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.recyclerView = view.findViewById(R.id.rvSave);
        this.emptyFolderImage = view.findViewById(R.id.emptyFolder);
        this.swipeRefresh = view.findViewById(R.id.swipeLay);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        // Runs after the views are bound, because getVIDFiles uses emptyFolderImage without a null
        // check.
        getVIDFiles();
        this.swipeRefresh.setOnRefreshListener(() -> WASavedData.this.getVIDFiles());
        super.onViewCreated(view, savedInstanceState);
    }
}

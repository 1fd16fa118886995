/*
 * Shows one filtered list of video downloads in a RecyclerView and opens the finished files.
 * FetchToList fills the dataList from PumpAllVIDData.getAllVidDownList() according to viewType,
 * and AdapterProg binds each item to a DownViewHolder. When an item is bound, the item and its
 * holder are linked in both directions through setExtraData and holderInfoMap, so downloadListener
 * can route progress updates back to the row that still shows that item. Opening a file follows
 * one path: selectedInfo is set, storage permission is checked on Q and below, then
 * showAdAndOpenFile shows an ad and hands over the path. In the "progess" view, finished downloads
 * also raise a bottom-sheet dialog and are queued for removal through removeDownloadAt.
 */
package pridatix.india.independenceday2018.status.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pridatix.india.independenceday2018.status.Activities.FullImageViewer;
import pridatix.india.independenceday2018.status.Interfaces.Listen_Video_DataStore;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID.Status;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataListenerVID;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import app.ui.MultiActionClickListener;
import status.ui.handlers.VideoOptionsClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles downloads management
 */
public class VideoFrag extends Fragment {
    public RecyclerView recyclerView;
    /**
     * Raw list that is the same object as the adapter's items; FetchToList and removeDownloadAt
     * change it in place, so replacing it with a new list would disconnect it from the adapter.
     */
    public ArrayList dataList = new ArrayList();
    public AdapterProg adapter;
    public LinearLayout errorLayout;
    /**
     * The download that the next open, dialog or permission callback acts on; showAdAndOpenFile
     * and showPlayVIDDialog read it without a null check, so it must be set before either is
     * reached.
     */
    public DownloadDataInfoVID selectedInfo = null;
    /**
     * Taken from the "type_" argument; "progess" and "slide" select unfinished downloads, and any
     * other value selects finished ones and the row layout with the options button.
     */
    public String viewType = "";
    public PermissionListener permissionListener;
    /**
     * Maps each holder to the item it was last bound to; the adapter receives this same map, so
     * the binding it records is what downloadListener checks against.
     */
    public final HashMap<DownViewHolder, DownloadDataInfoVID> holderInfoMap = new HashMap<>();

    /**
     * Receives progress for a download and redraws its row, but only if the holder stored in the
     * item's extra data still shows that same item id.
     */
    public DownloadDataListenerVID downloadListener = new DownloadDataListenerVID(this) {
        @Override
        public void onSerProgress(int position) {
            DownloadDataInfoVID info = getDownloadInfo();
            Object holderObj = info.getExtraData();
            // Items that were never bound, or whose extra data holds something else, have no row
            // to update.
            if (!(holderObj instanceof DownViewHolder)) {
                return;
            }
            DownViewHolder holder = ((DownViewHolder) holderObj);
            // A recycled holder keeps its old item's extra data pointing at it; comparing ids
            // stops one download's progress from being drawn over a different item now in that
            // row.
            DownloadDataInfoVID tag = holderInfoMap.get(holder);
            if (tag == null) {
                return;
            }
            if (tag.getId().equals(info.getId())) {
                holder.bindData(info);
            }
        }
    };

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so it must
     * stay public and empty.
     */
    public VideoFrag() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_video, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments, viewType stays the empty string and the fragment lists finished
        // downloads.
        Bundle bundle = getArguments();
        if (bundle != null) {
            viewType = bundle.getString("type_");
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        errorLayout = view.findViewById(R.id.errorLL);
        // The listener is enabled before the first fill, so updates can reach rows from the first
        // bind onward.
        downloadListener.enable();

        OwnRLayoutManager list = new OwnRLayoutManager(getActivity());
        recyclerView.setLayoutManager(list);
        // Row changes never resize the RecyclerView itself, which lets it skip a full relayout on
        // item updates.
        recyclerView.setHasFixedSize(true);

        // Used by both storage permission checks; a grant continues to showAdAndOpenFile, and a
        // denial leaves the tap without any effect.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                showAdAndOpenFile();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        };
        // The first fill passes false because a newly set adapter lays out its items without a
        // notify.
        FetchToList(false);
    }

    /**
     * To Attach data to RV
     */
    public void FetchToList(@SuppressLint("NotifyDataSetChanged") boolean isNeedDataRefresh) {
        // Returns without touching the views when the fragment is detached or its activity is
        // closing.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (dataList == null) {
            dataList = new ArrayList();
        }
        // The whole list is rebuilt on each call, so an item that has finished since the last call
        // moves out of the unfinished views.
        dataList.clear();
        ArrayList<DownloadDataInfoVID> list = PumpAllVIDData.getAllVidDownList();
        for (DownloadDataInfoVID tempItem : list) {
            boolean addToList = false;
            // Example: a finished item is kept only when viewType is neither "progess" nor
            // "slide"; an item at 40% is kept only when it is one of those two.
            if (viewType.equalsIgnoreCase("progess")) {
                if (!tempItem.getFinished()) {
                    addToList = true;
                }
            } else if (viewType.equalsIgnoreCase("slide")) {
                if (!tempItem.getFinished()) {
                    addToList = true;
                }
            } else if (tempItem.getFinished()) {
                addToList = true;
            }

            if (addToList) {
                dataList.add(tempItem);
            }
        }

        // The adapter is built once and holds this same list object, so clear() and add() above
        // change its items in place and a later refresh only needs a notify. A view created
        // again gets the same adapter.
        if (adapter == null) {
            adapter = new AdapterProg(holderInfoMap, dataList);
        }
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }

        // The error layout is the empty-state view and is shown exactly when the filter kept no
        // items.
        if (dataList.size() > 0) {
            errorLayout.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }

        // Callers that change the list after the first fill pass true so that rows already on
        // screen are redrawn.
        if (isNeedDataRefresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A LinearLayoutManager whose layout pass cannot propagate an exception out of the
     * RecyclerView.
     */
    public static class OwnRLayoutManager extends LinearLayoutManager {

        public OwnRLayoutManager(Context context) {
            super(context);
        }

        /**
         * Any exception from the base layout is caught and dropped here, so that pass does not lay
         * out the remaining children.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception ignore) {
            }
        }

    }

    /**
     * Holds one download row and reacts to its taps; its click handlers act on the outer
     * fragment's selectedInfo and permission flow.
     */
    public class DownViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ShapeableImageView thumbView;
        public final TextView titleView;
        public final TextView lengthView;
        public final ImageView optionsButton;
        public final ImageView closeButton;
        public final ImageView playPauseButton;
        public final ProgressBar progressBar;
        public final TextView speedView;
        public final TextView downloadTextView;
        /**
         * The item last given to bindData, which onClick and the option listeners act on.
         */
        public DownloadDataInfoVID downloadInfo;
        public Status status;
        public static final int ZERO_STATE = 0;
        /**
         * Play/pause icon state: 1 after the download icon was set for stopped, paused or failed
         * items, and 2 after the pause icon was set; 0 means neither has been set yet.
         */
        public int lastState = ZERO_STATE;
        /** The fragment this row belongs to; the row's menu and dialog handlers reach it here. */
        public final VideoFrag videoFrag = VideoFrag.this;

        /**
         * The row's controls are fixed here by viewType, so a holder is only correct for the
         * fragment that created it.
         */
        public DownViewHolder(View v, AdapterProg adapterProg) {
            super(v);
            thumbView = v.findViewById(R.id.imgThumb);
            optionsButton = v.findViewById(R.id.imgOptions);
            progressBar = v.findViewById(R.id.progress);
            titleView = v.findViewById(R.id.txtTitle);
            closeButton = v.findViewById(R.id.imgClose);
            playPauseButton = v.findViewById(R.id.imgPlayPause);

            // Outside the "progess" view the row offers only the options menu; inside it, the
            // close and play/pause buttons take its place.
            if (!viewType.equalsIgnoreCase("progess")) {
                titleView.setMaxLines(2);
                titleView.setLines(2);
                optionsButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.GONE);
            } else {
                titleView.setMaxLines(2);
                titleView.setLines(2);
                optionsButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);

            }


            speedView = v.findViewById(R.id.tv_speed);
            downloadTextView = v.findViewById(R.id.tv_download);
            lengthView = v.findViewById(R.id.txtVidLength);
            playPauseButton.setOnClickListener(this);
            // In the "progess" view, row taps reach onClick but do nothing, because it only reacts
            // to the play/pause button there.
            v.setOnClickListener(this);
            // Both buttons share one listener type with this holder, and they differ only by the
            // code passed, 0 for options and 1 for close.
            optionsButton.setOnClickListener(new VideoOptionsClickListener(this, 0));
            closeButton.setOnClickListener(new VideoOptionsClickListener(this, 1));
        }


        /**
         * Redraws the row from the item, and is called both on bind and by each progress update,
         * so it must stay cheap when called repeatedly for the same item.
         */
        public void bindData(DownloadDataInfoVID downloadInfo) {
            if (downloadInfo == null) {
                return;
            }
            if (downloadInfo.getStatus() == null) {
                return;
            }
            // A holder that showed another item must load this item's thumbnail.
            boolean sameItem = this.downloadInfo != null && this.downloadInfo.getId().equals(downloadInfo.getId());
            this.downloadInfo = downloadInfo;
            // One-element array so the move callback below can set it; whichever of that callback
            // or the final check runs first posts the removal, and the other skips it.
            final boolean[] removeable = {false};
            Status status = downloadInfo.getStatus();
            this.status = status;
            titleView.setText(downloadInfo.getName());
            int progress = downloadInfo.getProgress();

            progressBar.setProgress(progress);
            // At 100 the bar is hidden; any other value, including 0 before the first byte, keeps
            // it visible.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The progress bar and title are already set at this point; the rest needs a live
            // activity for Glide, resources and strings.
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            // Finished items load the saved file first and fall back to the URL; others load only
            // when the thumbnail is still empty or the holder showed another item, so progress
            // ticks do not restart the image load.
            if (!viewType.equalsIgnoreCase("progess")) {
                // Finished items are reloaded on every bind, while unfinished ones reload only
                // when the item changed or the view has no image.
                if (downloadInfo.getFinished()) {
                    Glide.with(getActivity()).load(downloadInfo.getFilePath())
                            .placeholder(R.drawable.play2_vid).error(downloadInfo.getUrl())
                            .apply(new RequestOptions().dontAnimate().fitCenter().override(200, 200).format(DecodeFormat.PREFER_RGB_565))
                            .into(thumbView);
                } else {
                    if (!sameItem || thumbView.getDrawable() == null) {
                        Glide.with(getActivity()).load(downloadInfo.getUrl())
                                .placeholder(R.drawable.play2_vid).error(downloadInfo.getFilePath())
                                .apply(new RequestOptions().dontAnimate().fitCenter().override(200, 200).format(DecodeFormat.PREFER_RGB_565))
                                .into(thumbView);
                    }
                }
            } else {
                if (!sameItem || thumbView.getDrawable() == null) {
                    Glide.with(getActivity()).load(downloadInfo.getUrl())
                            .placeholder(R.drawable.play2_vid).error(downloadInfo.getFilePath())
                            .apply(new RequestOptions().dontAnimate().fitCenter().override(200, 200).format(DecodeFormat.PREFER_RGB_565))
                            .into(thumbView);
                }
            }

            // Stays empty for every status except RUNNING, which makes the speed view fall back to
            // the "paused" text.
            String speedText = "";
            // PAUSING and WAIT show the pause icon like RUNNING, so the user can tap it before the
            // download state settles.
            if (status == Status.STOPPED || status == Status.PAUSED || status == Status.FAILED) {
                lastState = 1;
                playPauseButton.setImageResource(R.drawable.down_ic);
            } else if ((status == Status.PAUSING || status == Status.WAIT)) {
                lastState = 2;
                playPauseButton.setImageResource(R.drawable.pause1_vid);
            } else if (status == Status.RUNNING) {
                // Running ticks arrive often; the image is only set on the change into state 2,
                // not on every tick.
                if (lastState != 2) {
                    lastState = 2;
                    playPauseButton.setImageResource(R.drawable.pause1_vid);
                }
                speedText = downloadInfo.getSpeed();
            } else if (status == Status.FINISHED) {
                // Each bind of a finished item calls sendFileInDownFolder, passing the adapter
                // position so the callback knows which row to remove.
                UtilsDataVID.sendFileInDownFolder(getActivity(), downloadInfo.getName(), null, false, getAdapterPosition(), true, new Listen_Video_DataStore() {
                    @Override
                    public void onFileMoved(int resultPoint, int positionTemp, String pathM) {
                        // Any result other than 1 leaves the item, the dialog and the row as they
                        // are.
                        if (resultPoint != 1) {
                            return;
                        }
                        if (!pathM.isEmpty()) {
                            // When the file ended up at a new path, the item is updated and the
                            // id-to-path override is recorded, so showAdAndOpenFile opens the new
                            // location.
                            if (downloadInfo.getFilePath() != null && !downloadInfo.getFilePath().equals(pathM)) {
                                downloadInfo.updateFilePath(pathM);
                                filePathOverrides.put(downloadInfo.getId(), pathM);
                            }
                        }
                        // selectedInfo must be set before the dialog is built, because
                        // showPlayVIDDialog reads its name and URL.
                        selectedInfo = downloadInfo;
                        showPlayVIDDialog(pathM);
                        // Only the "progess" view drops finished rows; in the other views the item
                        // stays listed.
                        if (viewType.equalsIgnoreCase("progess")) {
                            if (!removeable[0]) {
                                removeable[0] = true;
                                recyclerView.post(new VideoActionRunnable(VideoFrag.this, positionTemp, 0));
                            }
                        }

                    }
                });
            }

            // Finished rows show only the total size; unfinished rows show downloaded versus total
            // bytes and the speed.
            if (progress == 100) {
                this.progressBar.setVisibility(View.GONE);
                speedView.setVisibility(View.GONE);
                long size = downloadInfo.getContentLength();
                downloadTextView.setText(Formatter.formatFileSize(getActivity(), size));
                // The second setText replaces the first, so the row shows the download_done_str
                // text built around the formatted size.
                downloadTextView.setText(getString(R.string.download_done_str, Formatter.formatFileSize(getActivity(), size)));
                downloadTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_color));
                downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._10sdp));

            } else {
                this.progressBar.setVisibility(View.VISIBLE);
                downloadTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_40));
                downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._9sdp));
                speedView.setVisibility(View.VISIBLE);
                // Example: a paused download at 30% shows the "paused" text, while a running one
                // shows the speed string from getSpeed().
                if (speedText.isEmpty()) {
                    speedView.setText(getResources().getString(R.string.paused));
                } else {
                    speedView.setText(speedText);
                }
                long downloadedBytes = downloadInfo.getComSize();
                long totalBytes = downloadInfo.getContentLength();
                // Both byte counts are formatted by Formatter.formatFileSize into readable units
                // and placed in the download_speed_str template as downloaded and then total.
                downloadTextView.setText(getString(R.string.download_speed_str, Formatter.formatFileSize(getActivity(), downloadedBytes), Formatter.formatFileSize(getActivity(), totalBytes)));
            }
            if (viewType.equalsIgnoreCase("progess")) {
                // In the progress view a finished download is taken out of the list once the
                // current layout pass is over.
                if (downloadInfo.getFinished()) {
                    // Uses the holder's current adapter position, so this holder must still be
                    // attached to the list when bind runs.
                    if (!removeable[0]) {
                        recyclerView.post(new VideoActionRunnable(VideoFrag.this, getAdapterPosition(), 0));
                        removeable[0] = true;
                    }
                }
            }
        }

        /**
         * In the "progess" view only the play/pause button acts on the download state; in the
         * other views a tap on the row opens the file by type.
         */
        @Override
        public void onClick(View v) {
            if (viewType.equalsIgnoreCase("progess")) {
                if (v.getId() == R.id.imgPlayPause) {
                    // PAUSING and WAIT fall through with no case, so taps during those states do
                    // nothing.
                    switch (status) {
                        case PAUSED:
                        case FAILED:
                        case STOPPED:
                            PumpAllVIDData.resumeVid(downloadInfo.getId());
                            break;
                        case RUNNING:
                            PumpAllVIDData.pauseVid(downloadInfo.getId());
                            break;
                        case FINISHED:
                            selectedInfo = downloadInfo;
                            // On Q (API 29) and below, READ and WRITE external storage are
                            // requested first, and opening continues only if permissionListener
                            // gets a grant; later versions open directly.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                if (getActivity() == null) {
                                    return;
                                }
                                if (getActivity().isFinishing()) {
                                    return;
                                }
                                TedPermission.create()
                                        .setPermissionListener(permissionListener)
                                        .setRationaleTitle(getResources().getString(R.string.Storage_Permission)) //enter message for rationale
                                        .setRationaleMessage(getResources().getString(R.string.Storage_Permission_play_video_msg)) //enter message for rationale
                                        .setDeniedTitle(getResources().getString(R.string.Storage_Permission_deny)) //enter message for denied
                                        .setDeniedMessage(getResources().getString(R.string.Storage_Permission_deny_msg)) //enter message for denied
                                        .setGotoSettingButtonText("Settings")
                                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE) //permission need
                                        .check();
                            } else {
                                showAdAndOpenFile();
                            }

                            break;
                    }
                }
            } else {
                // Set before branching, because checkPermissionThenOpen and showAdAndOpenFile read
                // the file from selectedInfo and not from a parameter.
                selectedInfo = downloadInfo;
                if (UtilsDataVID.isImageFile(selectedInfo.getFilePath())) {
                    String filePath = selectedInfo.getFilePath();
                    // The viewer starts from the ad callback whatever status value it reports, and
                    // only while the activity is still open.
                    MainVIDApp.getInstance().ShowOwnAdsOnApp((AppCompatActivity) getActivity(), new AdOnStatus() {
                        @Override
                        public void adsStatusChanged(int status) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((AppCompatActivity) getActivity()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Intent intent = new Intent(getActivity(), FullImageViewer.class);
                                            intent.putExtra("file_uri", filePath);
                                            intent.putExtra("file_name", "");
                                            intent.putExtra("type_", "download");
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Videos go through the permission and ad flow; any other file type goes
                    // straight to an external viewer.
                    if (UtilsDataVID.isVideoFile(selectedInfo.getFilePath())) {
                        checkPermissionThenOpen();
                    } else {
                        openFileWithViewer(selectedInfo.getFilePath());
                    }
                }
            }
        }

    }

    /**
     * Single-type adapter over the fragment's dataList; it records each bind in the shared holder
     * map and starts a duration read for rows outside the "progess" view.
     */
    public class AdapterProg extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<DownloadDataInfoVID> items;
        public HashMap<DownViewHolder, DownloadDataInfoVID> holderMap;

        public AdapterProg(HashMap<DownViewHolder, DownloadDataInfoVID> holderMap, List<DownloadDataInfoVID> items) {
            this.items = items;
            this.holderMap = holderMap;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_progress_view, parent, false);
            // Every row uses the same layout; DownViewHolder then shows or hides buttons by the
            // fragment's viewType.
            return new DownViewHolder(layout, this);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DownloadDataInfoVID tag = items.get(position);
            // Links the item to this holder so downloadListener can find the row; the map entry
            // below is what confirms that the link is still current.
            tag.setExtraData(holder);
            // put returns the item this holder showed before, which tells a rebind of the same
            // item apart from a recycled holder that now shows a new item.
            DownloadDataInfoVID shown = holderMap.put(((DownViewHolder) holder), tag);
            if (!viewType.equalsIgnoreCase("progess")) {
                // Compared by reference, so a FetchToList that returns new info objects for the
                // same downloads still triggers a fresh read.
                if (shown != tag || ((DownViewHolder) holder).lengthView.getText().toString().isEmpty()) {
                    // Metadata is read on a worker thread; a holder whose length text is already
                    // filled for this item is not read again.
                    new Thread(() -> loadDurationText(AdapterProg.this, tag, holder)).start();
                }
            } else {
                ((DownViewHolder) holder).lengthView.setVisibility(View.GONE);
            }
            ((DownViewHolder) holder).bindData(tag);

        }

        /**
         * Static so the worker thread holds only the adapter and holder passed in; it reaches the
         * activity through getOuterFragment.
         */
        public static void loadDurationText(AdapterProg adapter, DownloadDataInfoVID info, RecyclerView.ViewHolder holder) {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();//Video duration getter
            try {
                String durationString = "";
                // Reads the saved file path, so an item whose file is missing or unreadable throws
                // here and keeps its old length text.
                metaRetriever.setDataSource(info.getFilePath());
                String durationMillis = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing or empty duration leaves durationString empty, and the row then shows
                // a blank length; example: "65000" ms is passed to conUTILMToHHMmSs.
                if (durationMillis != null) {
                    if (!durationMillis.isEmpty()) {
                        long timeInMills = Long.parseLong(durationMillis);
                        durationString = UtilsDataVID.conUTILMToHHMmSs(timeInMills);
                    }
                }
                // Released before posting to the UI thread, so the retriever is not held while the
                // view update waits.
                metaRetriever.release();
                if (adapter.getOuterFragment().getActivity() != null) {
                    if (!adapter.getOuterFragment().getActivity().isFinishing()) {
                        final String finalDurationString = durationString;
                        // Views may only be changed on the main thread, so the text is set through
                        // runOnUiThread.
                        adapter.getOuterFragment().getActivity().runOnUiThread(() -> {
                            ((DownViewHolder) holder).lengthView.setVisibility(View.VISIBLE);
                            ((DownViewHolder) holder).lengthView.setText(finalDurationString);
                        });
                    }
                }
            } catch (Exception e) {
                // The retriever is released here too, and a failure during that release is
                // ignored.
                e.printStackTrace();
                try {
                    metaRetriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Lets the static loadDurationText reach the fragment that owns this adapter.
         */
        private VideoFrag getOuterFragment() {
            return VideoFrag.this;
        }
    }

    /**
     * Requires selectedInfo to be set; it opens the override path recorded for that id when one
     * exists and is not empty, otherwise the item's own path.
     */
    public final void showAdAndOpenFile() {
        String path = selectedInfo.getFilePath();
        if (filePathOverrides != null) {
            String overridePath = filePathOverrides.get(selectedInfo.getId());
            if (overridePath != null) {
                if (!overridePath.isEmpty()) {
                    path = overridePath;
                }
            }
        }
        String finalPath = path;
        // The next step runs inside the ad callback, whatever status it reports, and only if the
        // activity is still alive then.
        MainVIDApp.getInstance().ShowOwnAdsOnApp((AppCompatActivity) getActivity(), new AdOnStatus() {
            @Override
            public void adsStatusChanged(int status) {
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        // Code 0 tells FragmentTaskRunnable which task to run with the path; it
                        // runs on the UI thread because the ad callback's thread is not shown.
                        getActivity().runOnUiThread(new FragmentTaskRunnable(VideoFrag.this, finalPath, 0));
                    }
                }
            }
        });

    }

    /**
     * Hands the file to another app through a chooser; failures here, such as building the URI or
     * finding no viewer, are printed and not passed to the caller.
     */
    public final void openFileWithViewer(@NonNull String finalPath) {
        try {
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            // The MIME type comes from the path, so the intent's data and type are both replaced
            // below.
            String type = UtilsDataVID.getMimeUtilTypeStr(Uri.parse(finalPath));
            Uri videoUri = null;
            Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Nougat on, a content URI from the app's FileProvider authority is needed; older
            // versions accept a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                videoUri = FileProvider.getUriForFile(getActivity(), "pridatix.india.independenceday2018.status.provider", new File(finalPath));
            } else {
                videoUri = Uri.fromFile(new File(finalPath));
            }
            intent.setDataAndType(videoUri, type);
            // The chooser lets the user pick a viewer, with view_text as its title.
            startActivity(Intent.createChooser(intent, getString(R.string.view_text)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by both video tap paths; on Q and below a grant goes through permissionListener to
     * showAdAndOpenFile, and on later versions it opens directly.
     */
    public final void checkPermissionThenOpen() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            TedPermission.create()
                    .setPermissionListener(permissionListener)
                    .setRationaleTitle(getResources().getString(R.string.Storage_Permission)) //enter message for rationale
                    .setRationaleMessage(getResources().getString(R.string.Storage_Permission_play_video_msg)) //enter message for rationale
                    .setDeniedTitle(getResources().getString(R.string.Storage_Permission_deny)) //enter message for denied
                    .setDeniedMessage(getResources().getString(R.string.Storage_Permission_deny_msg)) //enter message for denied
                    .setGotoSettingButtonText("Settings")
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE) //permission need
                    .check();
        } else {
            showAdAndOpenFile();
        }
    }

    public static final int DEFAULT_INDEX = 0;
    /**
     * Maps a download id to the path its file was moved to, filled by the finished-file callback
     * in bindData and read by showAdAndOpenFile.
     */
    public HashMap<String, String> filePathOverrides = new HashMap<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5911 with RESULT_OK leads to the rate-app dialog, and only while the
        // activity is open.
        if (requestCode == 5911) {
            if (resultCode == Activity.RESULT_OK) {
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilsDataVID.showRateAppDialog(getActivity(), true, "video_player");
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Offers the just-finished file in a bottom sheet; it does nothing outside the "progess" view,
     * and it needs selectedInfo to be set first.
     */
    public void showPlayVIDDialog(String path) {
        try {
            if (!viewType.equalsIgnoreCase("progess")) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.CustomBSheetTheme);
            dialog.setContentView(R.layout.vid_bottom_msg);
            ImageView thumbImg = dialog.findViewById(R.id.imgThumb);
            TextView titleTv = dialog.findViewById(R.id.txtTitle);
            TextView actionTextView = dialog.findViewById(R.id.txtPlay);
            TextView subTextView = dialog.findViewById(R.id.txt2);
            String actionStr;
            // The action label is "view" for images and other files and "play" for videos; the
            // subtitle picks the downloaded-file text for files that are neither.
            if (UtilsDataVID.isImageFile(path)) {
                actionStr = getResources().getString(R.string.view_text);
                subTextView.setText(getResources().getString(R.string.downloaded_image));
            } else if (UtilsDataVID.isVideoFile(path)) {
                subTextView.setText(getResources().getString(R.string.downloaded_image));
                actionStr = getResources().getString(R.string.play);
            } else {
                subTextView.setText(getResources().getString(R.string.downloaded_file));
                actionStr = getResources().getString(R.string.view_text);
            }
            actionTextView.setText(actionStr);

            if (thumbImg != null) {
                // Loads the local file, and falls back to the item's URL if that load fails.
                Glide.with(this).load(path).placeholder(R.drawable.play2_vid).error(selectedInfo.getUrl())
                        .apply(new RequestOptions().dontAnimate().fitCenter().override(200, 200).format(DecodeFormat.PREFER_RGB_565)).into(thumbImg);
            }
            if (titleTv != null) {
                titleTv.setText(selectedInfo.getName());
            }

            // The action button receives this fragment, the dialog and the path, with code 1.
            actionTextView.setOnClickListener(new MultiActionClickListener(VideoFrag.this, dialog, path, 1));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one; after 3500 ms the dialog is passed to FragmentTaskRunnable with code
            // 1.
            new Handler().postDelayed(new FragmentTaskRunnable(this, dialog, 1), 3500);

        } catch (Exception e) {
            // Errors such as a layout view that cannot be found are printed, and in that case the
            // dialog is not shown.
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog, then opens the file at the given path as image, video or other file.
     */
    public static void handleDialogAction(VideoFrag videoFrag, Dialog dialog, String path) {
        // Dismissed first, so the sheet is gone before any ad or viewer appears.
        dialog.dismiss();
        if (UtilsDataVID.isImageFile(path)) {
            MainVIDApp.getInstance().ShowOwnAdsOnApp((AppCompatActivity) videoFrag.getActivity(), new AdOnStatus() {
                @Override
                public void adsStatusChanged(int status) {
                    if (videoFrag.getActivity() != null && !videoFrag.getActivity().isFinishing()) {
                        ((AppCompatActivity) videoFrag.getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Intent intent = new Intent(videoFrag.getActivity(), FullImageViewer.class);
                                    intent.putExtra("file_uri", path);
                                    intent.putExtra("file_name", "");
                                    intent.putExtra("type_", "download");
                                    videoFrag.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } else if (UtilsDataVID.isVideoFile(path)) {
            // For videos the path argument is not passed on; the file opened is selectedInfo's
            // path or its override.
            videoFrag.checkPermissionThenOpen();
        } else {
            videoFrag.openFileWithViewer(path);
        }
    }

    /**
     * Removes one row from the list and updates the empty state; positions that are invalid or out
     * of range are ignored.
     */
    public static void removeDownloadAt(VideoFrag videoFrag, int position) {
        if (videoFrag.getActivity() == null) {
            return;
        }
        if (videoFrag.getActivity().isFinishing()) {
            return;
        }
        if (videoFrag.dataList != null) {
            // Example: with three items, position 2 removes the last one, while position 3 or
            // NO_POSITION leaves the list unchanged.
            if (position != RecyclerView.NO_POSITION) {
                if (position < videoFrag.dataList.size()) {//Remove downloaded Item
                    videoFrag.dataList.remove(position);
                    // The list already has the row removed, and the adapter is told about it later
                    // through the posted runnable with code 1.
                    videoFrag.recyclerView.post(new VideoActionRunnable(videoFrag, position, 1));
                }
            }
        }
        // Runs even when nothing was removed, so the empty-state view always matches the current
        // list size.
        if (videoFrag.dataList != null && videoFrag.dataList.size() > 0) {
            videoFrag.errorLayout.setVisibility(View.GONE);
        } else {
            videoFrag.errorLayout.setVisibility(View.VISIBLE);
        }
    }
}

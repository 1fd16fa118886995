package handlers;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import pridatix.india.independenceday2018.status.Adapters.VideoAdapter;
import pridatix.india.independenceday2018.status.Fragments.WAVideosData;
import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.Utils.ComVIDDataClass;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

/**
 * The video twin of WAImageLoadTask, with the scan modes swapped as WAVideosData passes them: 1
 * reads the first persisted tree URI and 0 reads statusesDir. Both scan on the calling thread and
 * post a follow-up mode to the main looper. Modes 2 and up touch views and toasts, so they must run
 * on the main thread.
 */
public final class WAVideoLoadTask implements Runnable {
    public final int mode;
    public final WAVideosData data;

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                Handler handler = new Handler(Looper.getMainLooper());
                File[] listFiles = ComVIDDataClass.statusesDir.listFiles();
                this.data.items.clear();
                // File.listFiles returns null when the directory is missing or unreadable. Both
                // that and an empty folder post mode 6.
                if (listFiles == null || listFiles.length <= 0) {
                    handler.post(new WAVideoLoadTask(this.data, 6));
                    return;
                }
                // File ordering is by path name, so the list order stays stable between loads.
                Arrays.sort(listFiles);
                for (File file : listFiles) {
                    if (!file.getName().contains(".nomedia")) {
                        ModelStatus modelStatus = new ModelStatus(file, file.getName(), file.getAbsolutePath());
                        if (modelStatus.isStatusVideo()) {
                            this.data.items.add(modelStatus);
                        }
                    }
                }
                handler.post(new WAVideoLoadTask(this.data, 5));
                return;
            case 1:
                Handler handler2 = new Handler(Looper.getMainLooper());
                // Uses only the first persisted URI permission. With none granted, get(0) throws
                // IndexOutOfBoundsException.
                DocumentFile fromTreeUri = DocumentFile.fromTreeUri(this.data.requireActivity(), this.data.requireActivity().getContentResolver().getPersistedUriPermissions().get(
                        0).getUri());
                // Cleared before any early return, so a missing tree or an empty folder leaves
                // items empty.
                this.data.items.clear();
                if (fromTreeUri == null) {
                    handler2.post(new WAVideoLoadTask(this.data, 2));
                    return;
                }
                DocumentFile[] listFiles2 = fromTreeUri.listFiles();
                if (listFiles2.length <= 0) {
                    // Mode 3 shows the empty image, tells the adapter its items are gone and
                    // shows a toast.
                    handler2.post(new WAVideoLoadTask(this.data, 3));
                    return;
                }
                for (DocumentFile documentFile : listFiles2) {
                    String name = documentFile.getName();
                    // A document with a null name throws here and stops the scan.
                    Objects.requireNonNull(name);
                    // .nomedia entries are skipped and only video statuses are kept.
                    if (!name.contains(".nomedia")) {
                        ModelStatus modelStatus2 = new ModelStatus(documentFile);
                        if (modelStatus2.isStatusVideo()) {
                            this.data.items.add(modelStatus2);
                        }
                    }
                }
                handler2.post(new WAVideoLoadTask(this.data, 4));
                return;
            case 2:
            case 3:
                this.data.emptyFolderImage.setVisibility(ImageView.VISIBLE);
                if (this.data.adapter != null) {
                    this.data.adapter.notifyDataSetChanged();
                }
                Toast.makeText(this.data.getActivity(), "No File Found", Toast.LENGTH_SHORT).show();
                return;
            case 4:
            case 5:
                // The empty image shows only when items is empty, and a new adapter is built over
                // items on every load.
                this.data.emptyFolderImage.setVisibility(this.data.items.size() <= 0 ? ImageView.VISIBLE : ImageView.GONE);
                this.data.adapter = new VideoAdapter(this.data.items, this.data.imageContainer);
                this.data.recyclerView.setAdapter(this.data.adapter);
                this.data.adapter.notifyDataSetChanged();
                return;
            default:
                this.data.emptyFolderImage.setVisibility(ImageView.VISIBLE);
                if (this.data.adapter != null) {
                    this.data.adapter.notifyDataSetChanged();
                }
                Toast.makeText(this.data.getActivity(), "No File Found", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    public WAVideoLoadTask(WAVideosData data, int mode) {
        this.mode = mode;
        this.data = data;
    }
}

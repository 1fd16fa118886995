/*
 * Loads the image entries of a status folder into WAImagesData.items, chosen by mode. Mode 0 reads
 * a document tree; mode 1 reads ComVIDDataClass.statusesDir as plain files. Each loader clears
 * items, fills it, then posts a new instance of this class to the main looper with a display mode.
 * Modes 4 and 5 set a new WAImageAdapter and toggle the empty-folder image, while 2, 3 and 6
 * report that nothing was found.
 */
package status.ui.handlers;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import pridatix.india.independenceday2018.status.Adapters.WAImageAdapter;
import pridatix.india.independenceday2018.status.Fragments.WAImagesData;
import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.Utils.ComVIDDataClass;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

public final class WAImageLoadTask implements Runnable {
    public final int mode;
    public final WAImagesData data;

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                Objects.requireNonNull(this.data);
                // This handler lets a loader running on any thread pass its view updates to the
                // main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                // get(0) needs at least one persisted URI permission; with none the lookup throws
                // IndexOutOfBoundsException and nothing is posted.
                DocumentFile fromTreeUri = DocumentFile.fromTreeUri(this.data.requireActivity(), this.data.requireActivity().getContentResolver().getPersistedUriPermissions().get(
                        0).getUri());
                this.data.items.clear();
                if (fromTreeUri == null) {
                    // A null tree posts mode 2, which only shows a toast; the empty image and the
                    // adapter stay as they were.
                    handler.post(new WAImageLoadTask(this.data, 2));
                    return;
                }
                DocumentFile[] listFiles = fromTreeUri.listFiles();
                if (listFiles.length <= 0) {
                    // Mode 3 shows the empty image, tells the adapter its items are gone and
                    // shows a toast.
                    handler.post(new WAImageLoadTask(this.data, 3));
                    return;
                }
                for (DocumentFile documentFile : listFiles) {
                    String name = documentFile.getName();
                    // An entry whose name is null throws here and stops the scan before anything
                    // is posted.
                    Objects.requireNonNull(name);
                    // This is a substring test, so "a.nomedia.jpg" is skipped as well as
                    // ".nomedia".
                    if (!name.contains(".nomedia")) {
                        ModelStatus modelStatus = new ModelStatus(documentFile);
                        // Unlike mode 1, there is no extension check here, so any non-video entry
                        // such as "x.png" is kept.
                        if (!modelStatus.isStatusVideo()) {
                            this.data.items.add(modelStatus);
                        }
                    }
                }
                handler.post(new WAImageLoadTask(this.data, 4));
                return;
            case 1:
                Objects.requireNonNull(this.data);
                Handler handler2 = new Handler(Looper.getMainLooper());
                File[] listFiles2 = ComVIDDataClass.statusesDir.listFiles();
                this.data.items.clear();
                // listFiles returns null when the path is not a readable directory; that case and
                // an empty folder both post mode 6.
                if (listFiles2 == null || listFiles2.length <= 0) {
                    handler2.post(new WAImageLoadTask(this.data, 6));
                    return;
                }
                // Sorting uses File's natural order, which compares path names, so the list
                // follows name order.
                Arrays.sort(listFiles2);
                int length = listFiles2.length;
                for (int i3 = 0; i3 < length; i3++) {
                    File file = listFiles2[i3];
                    if (!file.getName().contains(".nomedia")) {
                        ModelStatus modelStatus2 = new ModelStatus(file, file.getName(), file.getAbsolutePath());
                        // Only non-video entries whose getTitleStatus ends in ".jpg" are kept, so
                        // "a.png" and "a.JPG" are dropped.
                        if (!modelStatus2.isStatusVideo() && modelStatus2.getTitleStatus().endsWith(".jpg")) {
                            this.data.items.add(modelStatus2);
                        }
                    }
                }
                handler2.post(new WAImageLoadTask(this.data, 5));
                return;
            case 2:
                Toast.makeText(this.data.getActivity(), "No File Found", Toast.LENGTH_SHORT).show();
                return;
            // Mode 3 and the default, reached from mode 1 as 6, do the same thing. They show the
            // empty image, refresh any existing adapter over the now-cleared items, and show a
            // toast.
            case 3:
                this.data.emptyFolderImage.setVisibility(ImageView.VISIBLE);
                if (this.data.adapter != null) {
                    this.data.adapter.notifyDataSetChanged();
                }
                Toast.makeText(this.data.getActivity(), "No File Found", Toast.LENGTH_SHORT).show();
                return;
            // Modes 4 and 5 are equivalent because a size is never negative. The empty image shows
            // only when no entry was kept, for example in a folder holding only videos.
            case 4:
                ImageView imageView;
                int visibility = ImageView.VISIBLE;
                if (this.data.items.size() <= 0) {
                    imageView = this.data.emptyFolderImage;
                } else {
                    imageView = this.data.emptyFolderImage;
                    visibility = ImageView.GONE;
                }
                imageView.setVisibility(visibility);
                this.data.adapter = new WAImageAdapter(this.data.items, this.data.imageContainer);
                this.data.recyclerView.setAdapter(this.data.adapter);
                this.data.adapter.notifyDataSetChanged();
                return;
            case 5:
                ImageView imageView2;
                int visibility2;
                if (this.data.items.size() == 0) {
                    imageView2 = this.data.emptyFolderImage;
                    visibility2 = ImageView.VISIBLE;
                } else {
                    imageView2 = this.data.emptyFolderImage;
                    visibility2 = ImageView.GONE;
                }
                imageView2.setVisibility(visibility2);
                this.data.adapter = new WAImageAdapter(this.data.items, this.data.imageContainer);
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

    public WAImageLoadTask(WAImagesData data, int mode) {
        this.mode = mode;
        this.data = data;
    }
}

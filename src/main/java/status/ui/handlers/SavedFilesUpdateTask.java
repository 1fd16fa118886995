/*
 * Updates the WASavedData views on whatever thread runs it. Mode 0 shows data.items through a new
 * SavedFilesAdapter; any other mode only reveals the empty-folder image.
 */
package status.ui.handlers;

import android.widget.ImageView;

import pridatix.india.independenceday2018.status.Adapters.SavedFilesAdapter;
import pridatix.india.independenceday2018.status.Fragments.WASavedData;

public final class SavedFilesUpdateTask implements Runnable {
    public final int mode;
    public final WASavedData data;

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                // Each run builds a fresh adapter over the same items list and replaces the old
                // one.
                this.data.adapter = new SavedFilesAdapter(this.data.items);
                this.data.recyclerView.setAdapter(this.data.adapter);
                this.data.adapter.notifyDataSetChanged();
                return;
            default:
                this.data.emptyFolderImage.setVisibility(ImageView.VISIBLE);
                return;
        }
    }

    public SavedFilesUpdateTask(WASavedData data, int mode) {
        this.mode = mode;
        this.data = data;
    }
}

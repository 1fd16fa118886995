/*
 * Handles a dialog button by mode. In mode 0, target is the row's DownViewHolder and that download
 * is deleted. In any other mode, target is a Dialog and is only dismissed.
 */
package status.ui.handlers;

import android.app.Dialog;
import android.content.DialogInterface;

import pridatix.india.independenceday2018.status.Fragments.VideoFrag;
import pridatix.india.independenceday2018.status.Fragments.VideoFrag.DownViewHolder;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;

import java.util.Objects;

public final class DeleteVideoClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // The cast needs target to match the mode; a Dialog passed with mode 0 throws
                // ClassCastException.
                DownViewHolder downViewHolder = (DownViewHolder) this.target;
                Objects.requireNonNull(downViewHolder);
                dialog.dismiss();
                // The stored record is removed first, by its id, and then the row at the holder's
                // current adapter position leaves the list.
                PumpAllVIDData.delVidById(downViewHolder.downloadInfo.getId());
                VideoFrag.removeDownloadAt(downViewHolder.videoFrag, downViewHolder.getAdapterPosition());
                return;
            default:
                ((Dialog) this.target).dismiss();
                return;
        }
    }

    public DeleteVideoClickListener(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }
}

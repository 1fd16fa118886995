/*
 * Copies a downloaded video's file path to the clipboard when a dialog button is pressed. It
 * dismisses the stored dialog, puts the holder's downloadInfo path on the clipboard as plain text
 * labeled "path", then shows a short message through UtilsDataVID.
 */
package status.ui.handlers;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import pridatix.india.independenceday2018.status.Fragments.VideoFrag.DownViewHolder;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import java.util.Objects;

public final class CopyPathClickListener implements DialogInterface.OnClickListener {
    public final DownViewHolder downViewHolder;
    public final Dialog dialog;

    public CopyPathClickListener(DownViewHolder downViewHolder, Dialog dialog) {
        this.downViewHolder = downViewHolder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null holder throws here, before the dialog is dismissed.
        Objects.requireNonNull(downViewHolder);
        this.dialog.dismiss();
        // Any failure inside is printed and the copy is skipped, for example when the fragment's
        // activity is null.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) downViewHolder.videoFrag.getActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData primaryClip = ClipData.newPlainText("path", downViewHolder.downloadInfo.getFilePath());
            clipboardManager.setPrimaryClip(primaryClip);
            UtilsDataVID.showOwnToastMsg("Path Copy", downViewHolder.videoFrag.getActivity(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

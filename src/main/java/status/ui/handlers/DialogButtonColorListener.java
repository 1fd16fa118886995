package status.ui.handlers;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import pridatix.india.independenceday2018.status.Fragments.VideoFrag.DownViewHolder;

/**
 * Recolours the buttons once the dialog is shown, because getButton has no buttons to return
 * before show. Both modes do the same thing.
 */
public final class DialogButtonColorListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final AlertDialog dialog;

    @Override
    public void onShow(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                AlertDialog alertDialog = this.dialog;
                int i = DownViewHolder.ZERO_STATE;
                // -1 is BUTTON_POSITIVE and -2 BUTTON_NEGATIVE. MEASURED_STATE_MASK is 0xFF000000
                // (opaque black), and -7829368 is 0xFF888888 (Color.GRAY).
                alertDialog.getButton(-1).setTextColor(ViewCompat.MEASURED_STATE_MASK);
                alertDialog.getButton(-2).setTextColor(-7829368);
                return;
            default:
                AlertDialog alertDialog2 = this.dialog;
                int i2 = DownViewHolder.ZERO_STATE;
                alertDialog2.getButton(-1).setTextColor(ViewCompat.MEASURED_STATE_MASK);
                alertDialog2.getButton(-2).setTextColor(-7829368);
                return;
        }
    }

    public DialogButtonColorListener(AlertDialog alertDialog, int mode) {
        this.mode = mode;
        this.dialog = alertDialog;
    }
}

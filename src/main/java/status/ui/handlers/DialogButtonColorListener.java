package status.ui.handlers;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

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
                // -1 is BUTTON_POSITIVE and -2 BUTTON_NEGATIVE. MEASURED_STATE_MASK is 0xFF000000
                // (opaque black), and -7829368 is 0xFF888888 (Color.GRAY).
                this.dialog.getButton(-1).setTextColor(ViewCompat.MEASURED_STATE_MASK);
                this.dialog.getButton(-2).setTextColor(-7829368);
                return;
            default:
                this.dialog.getButton(-1).setTextColor(ViewCompat.MEASURED_STATE_MASK);
                this.dialog.getButton(-2).setTextColor(-7829368);
                return;
        }
    }

    public DialogButtonColorListener(AlertDialog alertDialog, int mode) {
        this.mode = mode;
        this.dialog = alertDialog;
    }
}

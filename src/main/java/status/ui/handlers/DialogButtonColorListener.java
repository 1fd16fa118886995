/*
 * Sets the stored AlertDialog's button text colors from the show callback, because the dialog's
 * buttons exist only once it is shown.
 */
package status.ui.handlers;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public final class DialogButtonColorListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final AlertDialog dialog;

    @Override
    public void onShow(DialogInterface dialog) {
        // Both modes give the positive button black text and the negative one gray, so the mode
        // does not change the result. The DialogInterface argument is not used.
        switch (this.mode) {
            case 0:
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                return;
            default:
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                return;
        }
    }

    public DialogButtonColorListener(AlertDialog alertDialog, int mode) {
        this.mode = mode;
        this.dialog = alertDialog;
    }
}

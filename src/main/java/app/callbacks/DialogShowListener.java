/*
 * Recolors a dialog's buttons once the dialog is shown. Modes 0 and 1 cast to the AppCompat
 * AlertDialog and color the positive button black and the negative button gray. Any other mode
 * casts to the framework AlertDialog, makes the negative button dark gray, and also colors the
 * neutral button gray. The mode has to match the dialog's real class, or the cast throws.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    // 0 and 1: AppCompat dialogs, otherwise: a framework dialog
    public final int mode;
    public final Dialog dialog;
    public DialogShowListener(Dialog dialog,int mode) {
        this.dialog=dialog;
        this.mode=mode;
    }

    /**
     * Buttons are looked up in onShow because an AlertDialog creates them only when shown;
     * getButton called earlier can return null.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        switch (mode)
        {
            case 0:
        AlertDialog clearBookmarksDialog=(AlertDialog)dialog;
        clearBookmarksDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        clearBookmarksDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        break;
            case 1:
        AlertDialog clearHistoryDialog=(AlertDialog)dialog;
        clearHistoryDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        clearHistoryDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        break;
            default:
                android.app.AlertDialog downloadDialog=(android.app.AlertDialog)dialog;
                downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                downloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                downloadDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.GRAY);

        break;
        }
    }
}

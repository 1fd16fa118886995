/*
 * Closes the held dialog when the view is clicked; kind 0 and every other kind take the same path.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the given dialog on click, whatever the kind.
 */
public final class DismissDialogListener implements View.OnClickListener {

    /**
     * Selects a switch branch in onClick; every value ends in dismiss.
     */
    public final int kind;
    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        switch (kind) {
            case 0: dialog.dismiss(); break;
            default: dialog.dismiss(); break;
        }
    }
}

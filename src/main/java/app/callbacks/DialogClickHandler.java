/*
 * Positive-button handler for the clear-all dialogs. Mode 0 treats the activity as StoreBookMarks
 * and empties the bookmark table; any other mode treats it as WebDataHistory and empties the
 * history table. Each path dismisses the dialog, clears through the activity's dataManager, then
 * reloads so the list shows the empty table. The activity has to match the mode, or the cast
 * throws.
 */
package app.callbacks;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import pridatix.india.independenceday2018.status.Activities.StoreBookMarks;
import pridatix.india.independenceday2018.status.Activities.WebDataHistory;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    // 0: clear bookmarks, otherwise: clear history
    public final int mode;
    public final AppCompatActivity activity;

    public DialogClickHandler(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity=activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int id) {
        switch (mode)
        {
            case 0:
                final StoreBookMarks storeBookMarks = (StoreBookMarks) activity;
                dialog.dismiss();
                storeBookMarks.dataManager.RemoveFavTableLinks();
                storeBookMarks.loadBookmarks();
                break;
            default:
                final WebDataHistory webDataHistory = (WebDataHistory)activity;
                dialog.dismiss();
                webDataHistory.dataManager.RemoveHisTableLinks();
                webDataHistory.loadHistory();
                break;
        }
    }
}

/*
 * Shared dialog button listeners, one constant per caller. Every mode dismisses the dialog except
 * 1 and 2, which return without touching it.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int mode;
    public DialogDismissListener(int mode) {
        this.mode=mode;
    }
    /**
     * Each constant holds only its final mode, so one instance can serve any number of dialogs.
     */
    public static final DialogDismissListener VIDEO_FRAG_DISMISS=new DialogDismissListener(4);
    public static final DialogDismissListener HISTORY_DISMISS = new DialogDismissListener(3);
    public static final DialogDismissListener STORE_BOOKMARKS_DISMISS=new DialogDismissListener(0);
    public static final DialogDismissListener WEB_BROWSER_NOOP_FIRST = new DialogDismissListener(1);
    public static final DialogDismissListener WEB_BROWSER_NOOP_SECOND = new DialogDismissListener(2);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Modes 0, 3 and 4, as well as any unknown value, all dismiss; they differ only in their
        // case labels.
        switch (mode) {
            case 1:
            case 2:
            break;
            case 0:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
            default:
                dialog.dismiss();
                break;
        }
    }
}

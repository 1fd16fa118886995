/*
 * Handles a click by closing the dialog, then playing the download button's animation on the main
 * activity. It then fills the activity's link field with a link the activity already holds and
 * puts the cursor at the start.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.view.animation.AnimationUtils;

import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.R;

public final class AnimateAndResetListener implements View.OnClickListener {

    public final AppMainActivity activity;
    public final Dialog dialog;

    public AnimateAndResetListener(AppMainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // Exceptions from the animation and text steps are printed and not rethrown, so the click
        // handler returns normally.
        try {
            dialog.dismiss();
            activity.downloadButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.down_btn_anim));
            // A non-empty otherLink takes priority over clipboardLink.
            if (!activity.otherLink.isEmpty())
                activity.linkInput.setText(activity.otherLink);
            else
                activity.linkInput.setText(activity.clipboardLink);

            // Cursor position 0 keeps the start of a long link in view rather than its end.
            activity.linkInput.setSelection(0);

        } catch (Exception e){e.printStackTrace();}
    }
}

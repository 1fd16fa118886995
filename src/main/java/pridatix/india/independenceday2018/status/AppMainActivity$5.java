package pridatix.india.independenceday2018.status;

import android.content.DialogInterface;

class AppMainActivity$5 implements DialogInterface.OnDismissListener {

    public final AppMainActivity activity;
    public final boolean[] keepButtonClicked;

    public AppMainActivity$5(AppMainActivity appMainActivity, boolean[] keepButtonClicked) {
        this.activity = appMainActivity;
        this.keepButtonClicked = keepButtonClicked;
    }

    /**
     * Restores the home ad slot hidden when the exit sheet opened, unless the sheet's button set
     * the shared flag first.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!this.keepButtonClicked[0]) {
            AppMainActivity appMainActivity = this.activity;
            int i = AppMainActivity.initialState;
            appMainActivity.refreshAdHolder();
        }
    }
}

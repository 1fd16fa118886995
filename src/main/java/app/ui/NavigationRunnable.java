/*
 * Runs one navigation from the main activity, chosen by kind and posted to the UI thread by
 * NativeAdListener. Targets that replace the main screen start the new activity, apply a fade
 * transition and finish the main activity. The others open a screen on top and leave the main
 * activity in the back stack.
 */
package app.ui;

import android.content.Intent;

import pridatix.india.independenceday2018.status.Activities.LinksSocialMedia;
import pridatix.india.independenceday2018.status.Activities.VideoDownload;
import pridatix.india.independenceday2018.status.Activities.WebBrowser;
import pridatix.india.independenceday2018.status.Activities.WhatsAppStatus;
import pridatix.india.independenceday2018.status.AppMainActivity;

/**
 * Opens a screen from the main activity:
 *   0 → video download (replaces the main screen)
 *   1 → WhatsApp status
 *   2 → web browser (replaces the main screen)
 *   3 → Instagram links
 *   other → Facebook links
 */
public final class NavigationRunnable implements Runnable {

    public final int kind;
    public final AppMainActivity activity;

    public NavigationRunnable(AppMainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                Intent intent = new Intent(activity, VideoDownload.class);
                activity.startActivity(intent);
                // overridePendingTransition follows startActivity so the fade applies to this
                // switch; finish then removes the main activity, so Back does not return to it.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
                break;
            }
            case 1: {
                activity.startActivity(new Intent(activity, WhatsAppStatus.class));
                break;
            }
            case 2: {
                Intent intent = new Intent(activity, WebBrowser.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
                break;
            }
            case 3: {
                Intent intent = new Intent(activity, LinksSocialMedia.class);
                // The type extra is the only difference between this case and the default case.
                intent.putExtra("type", "Instagram");
                activity.startActivity(intent);
                break;
            }
            default: {
                Intent intent = new Intent(activity, LinksSocialMedia.class);
                intent.putExtra("type", "Facebook");
                activity.startActivity(intent);
                break;
            }
        }
    }
}

/*
 * Runnable that moves from the WebBrowser activity to another screen, chosen by action. Actions 0
 * and 2 both return to AppMainActivity and action 1 opens VideoDownload. In each of these three
 * cases the browser fades out and finishAffinity closes it along with the activities below it in
 * the task. Any other action opens VideoFileQuality on top and leaves the browser running.
 */
package app.callbacks;

import android.content.Intent;

import pridatix.india.independenceday2018.status.Activities.VideoDownload;
import pridatix.india.independenceday2018.status.Activities.VideoFileQuality;
import pridatix.india.independenceday2018.status.Activities.WebBrowser;
import pridatix.india.independenceday2018.status.AppMainActivity;

public final class BrowserNavigationTask implements Runnable{

    public final WebBrowser browser;
    public final int action;

    public BrowserNavigationTask(WebBrowser browser, int action) {
        this.action = action;
        this.browser = browser;
    }

    @Override
    public void run() {
        switch (action) {
            case 0 -> {
                browser.startActivity(new Intent(browser, AppMainActivity.class));
                browser.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // finishAffinity is called after startActivity, so the new screen is already
                // queued when the old stack is torn down. Back will not return to the browser.
                browser.finishAffinity();
            }
            case 1 -> {
                browser.startActivity(new Intent(browser, VideoDownload.class));
                browser.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                browser.finishAffinity();
            }
            case 2 -> {
                browser.startActivity(new Intent(browser, AppMainActivity.class));
                browser.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                browser.finishAffinity();
            }
            default -> {
                Intent intent = new Intent(browser, VideoFileQuality.class);
                // CLEAR_TOP reuses an existing VideoFileQuality in the task and removes the
                // activities above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The "from_" extra tells VideoFileQuality that it was opened from the browser.
                // VideosProgress later compares the same "browser" value in
                // ProgressNavigationTask.
                intent.putExtra("from_", "browser");
                browser.startActivity(intent);
            }
        }
    }
}

/*
 * Turns an ad status change into a screen change on the VideosProgress activity. The action is
 * fixed when the object is built. When adsStatusChanged fires, a matching ProgressNavigationTask
 * is posted to the activity's UI thread.
 */
package app.callbacks;

import pridatix.india.independenceday2018.status.Activities.VideosProgress;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

public final class AdStatusNavigator implements AdOnStatus {
    public final VideosProgress progress;
    public final int action;

    public AdStatusNavigator(VideosProgress progress, int action) {
        this.action = action;
        this.progress = progress;
    }

    @Override
    public void adsStatusChanged(int code) {
        // The code argument is not read. Only action picks the task: 0 maps to 0, 1 to 2, 2 to 4,
        // 3 to 1, and anything else to 3. For example, action 2 becomes task 4, which opens
        // VideoDownload.
        switch (action){
            case 0-> progress.runOnUiThread(new ProgressNavigationTask(progress, 0));
            case 1-> progress.runOnUiThread(new ProgressNavigationTask(progress, 2));
            case 2-> progress.runOnUiThread(new ProgressNavigationTask(progress, 4));
            case 3-> progress.runOnUiThread(new ProgressNavigationTask(progress, 1));
            default -> progress.runOnUiThread(new ProgressNavigationTask(progress, 3));
        }
    }
}

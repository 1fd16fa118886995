/*
 * Runnable that leaves the VideosProgress screen. Where it goes depends on action and on
 * activity.fromSource, which records the screen VideosProgress was opened from. That field is
 * compared with "dash" and "browser", so it must be non-null for actions 0, 2 and 3. Actions 0, 2,
 * 3 and the default finish the activity, and action 1 opens local files on top of it.
 */
package app.callbacks;

import android.content.Intent;

import pridatix.india.independenceday2018.status.Activities.VideoDownload;
import pridatix.india.independenceday2018.status.Activities.VideoLocalFiles;
import pridatix.india.independenceday2018.status.Activities.VideosProgress;
import pridatix.india.independenceday2018.status.Activities.WebBrowser;
import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.R;

public final class ProgressNavigationTask implements Runnable{

    public final VideosProgress activity;
    public final int action;

    public ProgressNavigationTask(VideosProgress activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            // Action 0: from "dash", the activity just finishes. From "browser", it goes to
            // AppMainActivity and clears the whole affinity. From anywhere else, it opens
            // AppMainActivity and then finishes.
            case 0 -> {
                if (!activity.fromSource.equals("dash")) {
                    if (activity.fromSource.equals("browser")) {
                        activity.startActivity(new Intent(activity, AppMainActivity.class));
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        activity.finishAffinity();
                        // The return skips the finish at the end, because finishAffinity has
                        // already closed this activity.
                        return;
                    }
                    activity.startActivity(new Intent(activity, AppMainActivity.class));
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                activity.finish();
            }
            // Action 1 stacks VideoLocalFiles without finishing, so back returns to the progress
            // screen.
            case 1 -> activity.startActivity(new Intent(activity, VideoLocalFiles.class));
            case 2 -> {
                // Action 2: unless it came from the browser, a new WebBrowser is opened. Either
                // way the activity finishes, which in the browser case returns to the existing
                // browser underneath.
                if (!activity.fromSource.equals("browser")) {
                    activity.startActivity(new Intent(activity, WebBrowser.class));
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                activity.finish();
            }
            case 3 -> {
                // Action 3 reopens AppMainActivity only when the source is neither "browser" nor
                // "dash". Otherwise finishing alone goes back.
                if (!activity.fromSource.equals("browser") && !activity.fromSource.equals("dash")) {
                    activity.startActivity(new Intent(activity, AppMainActivity.class));
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                activity.finish();
            }
            default -> {
                Intent intent = new Intent(activity, VideoDownload.class);
                // The default case passes fromSource on, so VideoDownload keeps the original
                // source. The null transition animation makes the switch appear without a visible
                // effect.
                intent.putExtra("from_", activity.fromSource);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.null_transition_animation, R.anim.null_transition_animation);
                activity.finish();
            }
        }
    }
}

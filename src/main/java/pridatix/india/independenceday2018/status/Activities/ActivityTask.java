/*
 * Runs one Activity-side action, chosen by the kind code given at construction, on whatever thread
 * executes it. AdStatusRunner creates these tasks and posts them with runOnUiThread, so each
 * branch touches its Activity on the UI thread. kind decides both how target is cast and what is
 * done: one branch refreshes views, some start another screen, and the rest finish the target
 * Activity.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.app.Activity;
import android.content.Intent;

public final class ActivityTask implements Runnable {

    /**
     * Any value outside 0 to 6 falls to the default branch, which casts target to WhatsAppStatus.
     */
    public final int kind;
    /**
     * Must be the type that kind expects, or run throws ClassCastException.
     */
    public final Object target;

    public ActivityTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((VideoFileQuality.RefreshCallback) target).quality.refreshViews();
                return;
            }
            case 1: {
                VideoFileQuality.VideoDownloadListener listener = (VideoFileQuality.VideoDownloadListener) target;
                Intent intent = new Intent(listener.quality, VideosProgress.class);
                intent.putExtra("from_", listener.quality.fromScreen);
                // With CLEAR_TOP, if a VideosProgress instance is already in the task, the
                // Activities above it are removed instead of a second copy being stacked.
                // Finishing the quality screen right after the start keeps it off the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                listener.quality.startActivity(intent);
                listener.quality.finish();
                return;
            }
            case 2: {
                WebBrowser.VideoDownloadListener listener = (WebBrowser.VideoDownloadListener) target;
                Intent intent = new Intent(listener.browser, VideoFileQuality.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_", "browser");
                listener.browser.startActivity(intent);
                return;
            }
            case 3: {
                LinksSocialMedia activity = (LinksSocialMedia) target;
                activity.finish();
                return;
            }
            case 4: {
                VideoFilePlayer player = (VideoFilePlayer) target;
                // RESULT_OK is set only when the player was asked to return a result; otherwise
                // the caller gets the default RESULT_CANCELED.
                if (player.returnResult) {
                    player.setResult(Activity.RESULT_OK, new Intent());
                }
                player.finish();
                return;
            }
            // Does the same navigation as kind 1, but target is the VideoFileQuality Activity
            // itself rather than a listener that holds it.
            case 5: {
                VideoFileQuality quality = (VideoFileQuality) target;
                Intent intent = new Intent(quality, VideosProgress.class);
                intent.putExtra("from_", quality.fromScreen);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                quality.startActivity(intent);
                quality.finish();
                return;
            }
            case 6: {
                VideoLocalFiles activity = (VideoLocalFiles) target;
                activity.finish();
                return;
            }
            default: {
                WhatsAppStatus activity = (WhatsAppStatus) target;
                activity.finish();
                return;
            }
        }
    }
}

package pridatix.india.independenceday2018.status.Activities;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.TimeUnit;

/**
 * Action 0 is the timer tick and any other action runs the ad check. Both share the activity's
 * handler and adHandled.
 */
public final class AppDataStartTask implements Runnable {
    public final AppDataStart activity;
    public final int action;

    public AppDataStartTask(AppDataStart activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(action) {
            case 0:
                // Runs the ad check on the UI thread and re-schedules itself every second
                activity.runOnUiThread(new AppDataStartTask(activity, 1));
                if (!activity.adHandled) {
                    // Ticks keep coming until either outcome below sets adHandled.
                    activity.handler.postDelayed(activity.adTimeoutTask, 1000);
                }
                break;
            default:
                // toSeconds truncates, so 7,999 ms counts as 7 and still waits, while 8,000 ms
                // counts as 8 and gives up.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - activity.startTime);

                if (!activity.adsFailed && seconds <= 7) {
                    InterstitialAd ad = activity.interstitialAd;
                    // A null ad has not loaded yet. Nothing happens and the next tick retries.
                    if (ad != null) {
                        ad.setFullScreenContentCallback(new AppDataStart.OnboardingAdCallback(activity));
                        // The flag is set and the callback removed before show, so the timer
                        // cannot trigger a second show.
                        activity.adHandled = true;
                        activity.handler.removeCallbacks(activity.adTimeoutTask);
                        activity.interstitialAd.show(activity);
                    }
                } else {
                    // When the ad failed or time ran out, this stops the timer, closes the loading
                    // dialog and leaves through onBackPressed.
                    activity.adHandled = true;
                    activity.handler.removeCallbacks(activity.adTimeoutTask);
                    activity.dismissLoadingDialog();
                    activity.onBackPressed();
                }
        }
    }
}

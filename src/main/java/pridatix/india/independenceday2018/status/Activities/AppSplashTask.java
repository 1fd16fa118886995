package pridatix.india.independenceday2018.status.Activities;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.TimeUnit;

/**
 * Same timer-and-check scheme for the splash interstitial. The isFinishing guards stop both ticks
 * and checks once the splash is closing.
 */
public final class AppSplashTask implements Runnable {
    public final AppSplash splash;
    public final int mode;

    public AppSplashTask(AppSplash splash, int mode) {
        this.mode = mode;
        this.splash = splash;
    }

    @Override
    public final void run() {
        switch(mode) {
            case 0:
                // Runs the ad check on the UI thread and re-schedules itself every second
                AppSplash splash = this.splash;
                int defaultIndex = AppSplash.DEFAULT_CODE;
                if (!splash.isFinishing()) {
                    splash.runOnUiThread(new AppSplashTask(splash, 1));
                    if (!splash.pendingFlag) {
                        splash.handler.postDelayed(splash.pendingRunnable, 1000);
                    }
                }
                break;
            default:
                AppSplash splash2 = this.splash;
                int defaultIndex2 = AppSplash.DEFAULT_CODE;
                if (!splash2.isFinishing()) {
                    // Seconds are truncated, so up to 7,999 ms the ad may still show.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - splash2.requestStartTime);
                    if (!splash2.noAdToShow && seconds <= 7) {
                        InterstitialAd ad = splash2.splashAd;
                        // A null ad has not loaded yet, so the next tick retries.
                        if (ad != null) {
                            ad.setFullScreenContentCallback(new AppSplashAdCallback(splash2));
                            // Set before show so the pending tick is cancelled and the ad shows
                            // only once.
                            splash2.pendingFlag = true;
                            splash2.handler.removeCallbacks(splash2.pendingRunnable);
                            splash2.splashAd.show(splash2);
                        }
                    } else {
                        // On failure or timeout the splash moves on through openNextScreen() without an
                        // ad.
                        splash2.pendingFlag = true;
                        splash2.handler.removeCallbacks(splash2.pendingRunnable);
                        splash2.openNextScreen();
                    }
                }
        }
    }
}

/*
 * Waits for the splash interstitial with a once-a-second poll. Mode 0 is the handler tick: it
 * posts a mode-1 check to the UI thread and re-posts splash.pendingRunnable until
 * splash.pendingFlag is set. The check shows splash.splashAd with an AppSplashAdCallback once it
 * has loaded. If noAdToShow is set or the time runs out, the splash moves on without an ad.
 */
package pridatix.india.independenceday2018.status.Activities;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.TimeUnit;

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
                if (!splash.isFinishing()) {
                    splash.runOnUiThread(new AppSplashTask(splash, 1));
                    if (!splash.pendingFlag) {
                        splash.handler.postDelayed(splash.pendingRunnable, 1000);
                    }
                }
                break;
            default:
                if (!splash.isFinishing()) {
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - splash.requestStartTime);
                    // The limit counts whole seconds: 7999 ms truncates to 7 and still allows the
                    // ad, while 8000 ms gives 8 and falls to the else branch. A null ad inside the
                    // window does nothing, and the next tick checks again.
                    if (!splash.noAdToShow && seconds <= 7) {
                        InterstitialAd ad = splash.splashAd;
                        if (ad != null) {
                            ad.setFullScreenContentCallback(new AppSplashAdCallback(splash));
                            // The flag stops a tick that is already running from posting again.
                            // removeCallbacks drops a tick that is already queued. Both are needed
                            // so the ad is not shown twice.
                            splash.pendingFlag = true;
                            splash.handler.removeCallbacks(splash.pendingRunnable);
                            splash.splashAd.show(splash);
                        }
                    } else {
                        // On failure or timeout the splash moves on through openNextScreen() without an
                        // ad.
                        splash.pendingFlag = true;
                        splash.handler.removeCallbacks(splash.pendingRunnable);
                        splash.openNextScreen();
                    }
                }
        }
    }
}

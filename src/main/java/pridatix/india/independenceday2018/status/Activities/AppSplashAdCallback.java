/*
 * Full-screen callback for the splash interstitial, with the same steps as the one in
 * applyInitData: dismissal records the time and counter then navigates, a show failure navigates,
 * and showing clears splash.splashAd.
 */
package pridatix.india.independenceday2018.status.Activities;

import androidx.annotation.NonNull;

import pridatix.india.independenceday2018.status.MainVIDApp;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AppSplashAdCallback extends FullScreenContentCallback
{
    public final AppSplash splash;

    public AppSplashAdCallback(AppSplash splash)
    {
        this.splash = splash;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        MainVIDApp.lastAdShownTime = System.currentTimeMillis();
        // Example: adClickCount 4 adds 2, and 3 or less adds 1.
        MainVIDApp.adCounter += splash.adClickCount > 3 ? 2 : 1;
        MainVIDApp.getInstance().ClickCenterVoid();
        splash.openNextScreen();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        splash.openNextScreen();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        splash.splashAd = null;
    }
}

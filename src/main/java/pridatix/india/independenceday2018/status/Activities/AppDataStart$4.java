package pridatix.india.independenceday2018.status.Activities;

import pridatix.india.independenceday2018.status.MainVIDApp;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Full-screen callback for the onboarding interstitial. Every ending, dismissed or failed to show,
 * moves on to the main screen.
 */
class AppDataStart$4 extends FullScreenContentCallback {

    public final AppDataStart start;

    @Override
    public void onAdDismissedFullScreenContent() {

        MainVIDApp.lastAdShownTime = System.currentTimeMillis();

        // With the default of 2 the counter grows by 1. It grows by 2 only when ad_counting is
        // above 3.
        int countAds = start.shaPref.getInt("ad_counting", 2);

        if (countAds > 3) {
            MainVIDApp.adCounter = MainVIDApp.adCounter + 2;
        } else {
            MainVIDApp.adCounter = MainVIDApp.adCounter + 1;
        }


        MainVIDApp.getInstance().ClickCenterVoid();
        start.dismissLoadingDialog();
        start.onBackPressed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        start.dismissLoadingDialog();
        start.onBackPressed();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // The reference is dropped once the ad shows, so the same ad cannot be shown twice.
        start.interstitialAd = null;
    }
    public AppDataStart$4(AppDataStart start) {
        this.start = start;
    }
}

/*
 * Runs one of three jobs on the main thread, chosen by an integer type. Types 0 and 1 open the
 * VideoFileQuality screen for a pasted link and differ only in the list class they cast data to.
 * Both read element 0's title, so the list must not be empty. Any other type treats host as
 * MainVIDApp and data as an activity, and starts an interstitial load unless one is cached, one is
 * already loading, or a recent failure is still cooling down.
 */
package pridatix.india.independenceday2018.status;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import pridatix.india.independenceday2018.status.Activities.VideoFileQuality;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class AdTaskRunnable implements Runnable {
    public final int type;
    public final Object host;
    public final Object data;

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                AppMainActivity.LinkCheckResult linkCallback = (AppMainActivity.LinkCheckResult) this.host;
                CopyOnWriteArrayList links = (CopyOnWriteArrayList) this.data;
                Intent intent = new Intent(linkCallback.activity, VideoFileQuality.class);
                intent.putExtra("d_url", linkCallback.activity.inputLink);
                intent.putExtra("d_title", ((UrlDataModel.VideoDataLinks) links.get(0)).getVideoLinkTitle());
                intent.putExtra("type_", "paste_link");
                intent.putExtra("from_", "dash");
                // The result comes back to linkCallback.activity under request code 8845, so that
                // activity's result handling must test for this code.
                linkCallback.activity.startActivityForResult(intent, 8845);
                return;
            case 1:
                AppMainActivity.LinkCheckResult listCallback = (AppMainActivity.LinkCheckResult) this.host;
                ArrayList linkList = (ArrayList) this.data;
                Intent intent2 = new Intent(listCallback.activity, VideoFileQuality.class);
                intent2.putExtra("d_url", listCallback.activity.inputLink);
                intent2.putExtra("d_title", ((UrlDataModel.VideoDataLinks) linkList.get(0)).getVideoLinkTitle());
                intent2.putExtra("type_", "paste_link");
                intent2.putExtra("from_", "dash");
                listCallback.activity.startActivityForResult(intent2, 8845);
                return;
            default:
                boolean canLoad = true;
                MainVIDApp mainVIDApp = (MainVIDApp) this.host;
                AppCompatActivity appCompatActivity = (AppCompatActivity) this.data;
                // Zero means no failure is on record: onAdLoaded sets it back to 0, so the
                // cooldown check is skipped. Example: a failure at T and a call at T+3 s give
                // toSeconds(3000) = 3, which is below 5, so canLoad is false. At T+5 s the value
                // is 5 and the load goes ahead.
                if (mainVIDApp.lastInterstitialFailTime != 0) {
                    if (mainVIDApp.prefs == null) {
                        mainVIDApp.prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
                    }
                    // Wait at least five seconds after a failed load before retrying.
                    if (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mainVIDApp.lastInterstitialFailTime) < 5) {
                        canLoad = false;
                    }
                }
                // interstitialReady acts as an in-flight flag. It is cleared before the request
                // and set again in both callbacks, so at most one load runs at a time. No load
                // starts while an unshown ad is cached.
                if (mainVIDApp.interstitialAd == null && mainVIDApp.interstitialReady && canLoad) {
                    mainVIDApp.interstitialReady = false;
                    // The ad unit id comes from the main_id_app preference, with an empty string
                    // as the fallback when it is unset.
                    InterstitialAd.load(appCompatActivity, mainVIDApp.prefs.getString("main_id_app", ""), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mainVIDApp.lastInterstitialFailTime = System.currentTimeMillis();
                            mainVIDApp.interstitialReady = true;
                            mainVIDApp.interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            mainVIDApp.lastInterstitialFailTime = 0;
                            mainVIDApp.interstitialReady = true;
                            mainVIDApp.interstitialAd = interstitialAd;
                        }
                    });
                }
                return;
        }
    }

    public AdTaskRunnable(Object host, Object data, int type) {
        this.type = type;
        this.host = host;
        this.data = data;
    }
}

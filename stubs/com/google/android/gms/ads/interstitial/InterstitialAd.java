// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial): no network.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Full-screen interstitial. load with an empty ad unit id reports onAdFailedToLoad, any other id
 * delivers a blank ad; show reports onAdShowedFullScreenContent, then
 * onAdDismissedFullScreenContent. Every report is posted to the main looper.
 */
public class InterstitialAd {
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        final boolean fill = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    loadCallback.onAdLoaded(new InterstitialAd());
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError(1, "Empty ad unit id"));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback shownTo = callback;
        if (shownTo == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                shownTo.onAdShowedFullScreenContent();
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                shownTo.onAdDismissedFullScreenContent();
            }
        });
    }
}

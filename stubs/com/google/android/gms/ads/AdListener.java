// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network.
package com.google.android.gms.ads;

/**
 * Told about banner and native ad loads. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network.
package com.google.android.gms.ads;

/**
 * Told when a full-screen ad is shown, dismissed or fails to show. Every method does nothing
 * unless overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}

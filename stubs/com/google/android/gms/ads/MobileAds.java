// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ad SDK. The stand-in needs no set-up, so initialize does nothing.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network, no targeting.
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in carries nothing; it only has to be built and passed to a load.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

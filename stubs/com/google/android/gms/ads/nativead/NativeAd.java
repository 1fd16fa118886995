// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead): no network.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/**
 * A loaded native ad. The stand-in's ads are blank: every asset is null, which the app treats as
 * missing.
 */
public abstract class NativeAd {

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    public void destroy() {
    }

    /**
     * An image asset of the ad.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

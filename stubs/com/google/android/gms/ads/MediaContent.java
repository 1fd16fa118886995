// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network.
package com.google.android.gms.ads;

/**
 * The video or image of a native ad. A blank stand-in ad has none.
 */
public interface MediaContent {
}

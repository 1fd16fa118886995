/*
 * Serves two callbacks for the main activity. An ad status change maps the kind to a
 * NavigationRunnable kind and posts that runnable on the UI thread. A loaded native ad is bound
 * into the place_ad container using one of three layouts chosen by adPlacementType, and the
 * placeholder text is hidden. It shares state with the activity: it replaces and destroys
 * bottomNativeAd, and it resets adTimestamp, adTimed and adShown after each display.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Starts the navigation picked by the kind when the ad status changes, and shows loaded
 * native ads in the dashboard.
 */
public final class NativeAdListener implements AdOnStatus, NativeAd.OnNativeAdLoadedListener {

    /**
     * The mapping is not identity: 1 opens kind 2 (web browser), 2 opens kind 1 (WhatsApp status),
     * 3 opens Facebook links and any other value opens Instagram links.
     */
    public final int kind;
    public final AppMainActivity activity;

    public NativeAdListener(AppMainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The status value is ignored and only kind decides; runOnUiThread moves the navigation onto
     * the main thread whichever thread reports the status.
     */
    @Override public final void adsStatusChanged(int status) {
        switch (kind) {
            case 0: activity.runOnUiThread(new NavigationRunnable(activity, 0)); break;
            case 1: activity.runOnUiThread(new NavigationRunnable(activity, 2)); break;
            case 2: activity.runOnUiThread(new NavigationRunnable(activity, 1)); break;
            case 3: activity.runOnUiThread(new NavigationRunnable(activity, 4)); break;
            default: activity.runOnUiThread(new NavigationRunnable(activity, 3)); break;
        }
    }

    @Override public final void onNativeAdLoaded(NativeAd nativeAd) {
        // An activity that is ending or being recreated cannot show the ad, so the ad is destroyed
        // at once instead of being kept.
        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        // Only one native ad is held at a time: the previous one is destroyed before the new one
        // takes its place.
        if (activity.bottomNativeAd != null) activity.bottomNativeAd.destroy();
        activity.bottomNativeAd = nativeAd;
        RelativeLayout adPlace = activity.findViewById(R.id.place_ad);
        TextView txt = activity.findViewById(R.id.place_txt);
        NativeAdView adView;
        // adPlacementType 1 uses the small layout without media, 2 uses the big layout, and any
        // other value uses the big_new layout.
        if (activity.adPlacementType == 1) {
            adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.dashboard_ad_native_small, null);
        } else if (activity.adPlacementType == 2) {
            adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.dashboard_ad_native_big, null);
        } else {
            adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.dashboard_ad_native_big_new, null);
        }
        // The container is shown before binding, so a binding exception still leaves it visible
        // with the new view added below.
        adPlace.setVisibility(View.VISIBLE);
        txt.setVisibility(View.GONE);
        if (activity.adPlacementType == 1) {
            try {
                // Registering each child view tells the NativeAdView which view shows which asset.
                adView.setIconView(adView.findViewById(R.id.ad_icon));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

                // A missing body or call-to-action is hidden with INVISIBLE, which keeps its
                // layout space; a missing icon uses GONE, which collapses it.
                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                // In this branch setNativeAd sits inside the try, so an earlier exception skips
                // it; in the large branch it runs after the catch.
                adView.setNativeAd(nativeAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Only the large layouts bind a MediaView and give it the ad's media content.
                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

                if (nativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            adView.setNativeAd(nativeAd);
        }
        // Clearing first keeps only the newest ad view in the container.
        adPlace.removeAllViews();
        adPlace.addView(adView);
        // After every display the activity records the current time, sets adTimed to true and sets
        // adShown to false.
        activity.adTimestamp = System.currentTimeMillis();
        activity.adTimed = true;
        activity.adShown = false;
    }
}

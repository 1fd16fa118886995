/*
 * Receives a loaded native ad and shows it in the host activity's ad slot. onNativeAdLoaded drops
 * the ad if the activity is going away. Otherwise it makes the ad the activity's current ad,
 * destroying the one before it so only one is held. It then inflates one of three layouts chosen
 * by layoutType, binds the headline, body, call-to-action and icon, and finally puts the new view
 * in the slot in place of whatever it held.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pridatix.india.independenceday2018.status.Activities.AllActivityParentClass;
import pridatix.india.independenceday2018.status.R;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdLoadedHandler implements NativeAd.OnNativeAdLoadedListener {
    public final AllActivityParentClass activity;
    // 1: dialog layout, 2: top dialog layout, anything else: small layout
    public final int layoutType;

    public AdLoadedHandler(AllActivityParentClass activity, int layoutType) {
        this.activity = activity;
        this.layoutType = layoutType;
    }

    @Override
    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
        // An activity that is destroyed, finishing or being recreated for a configuration change
        // will never show this ad, so the ad is destroyed here instead of being kept.
        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
            unifiedNativeAd.destroy();
            return;
        }

        // The activity's nativeAd field holds the one ad on screen; the old ad is destroyed before
        // the field is overwritten, because after that nothing refers to it any more.
        NativeAd currentAd = activity.nativeAd;
        if (currentAd != null) {
            currentAd.destroy();
        }
        activity.nativeAd = unifiedNativeAd;

        RelativeLayout adPlace = activity.findViewById(R.id.place_ad);
        TextView placeTxt = activity.findViewById(R.id.place_txt);
        NativeAdView nativeAdView;
        // layoutType 1 picks the dialog layout and 2 the top dialog layout; any other value, such
        // as 0 or 5, gets the small layout.
        if (layoutType == 1) {
            nativeAdView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.down_dialog_native_view, null);
        } else {
            nativeAdView = (NativeAdView) activity.getLayoutInflater().inflate(
                    (layoutType == 2) ? R.layout.down_dialog_native_top : R.layout.small_view_nebula_native, null);
        }

        // The slot is shown and the placeholder text hidden before binding starts, so the slot is
        // visible even if binding throws.
        adPlace.setVisibility(View.VISIBLE);
        placeTxt.setVisibility(View.GONE);
        try {
            // The asset views are registered on the NativeAdView before setNativeAd is called
            // below, so the ad is attached with its views already known.
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));

            // This inner catch means a failure while filling one asset skips the remaining assets
            // but still lets setNativeAd run; the outer catch covers the view lookups and
            // setNativeAd itself.
            try {
                ((TextView) nativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                // A missing body or call to action becomes INVISIBLE and keeps its space, while a
                // missing icon becomes GONE and frees its space.
                if (unifiedNativeAd.getBody() == null) {
                    nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) nativeAdView.getBodyView()).setText(unifiedNativeAd.getBody());
                }

                if (unifiedNativeAd.getCallToAction() == null) {
                    nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) nativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                }

                if (unifiedNativeAd.getIcon() == null) {
                    nativeAdView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                            unifiedNativeAd.getIcon().getDrawable());
                    nativeAdView.getIconView().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            nativeAdView.setNativeAd(unifiedNativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even when binding failed, so the slot always ends up holding only the newly
        // inflated view.
        adPlace.removeAllViews();
        adPlace.addView(nativeAdView);
    }
}

/*
 * Routes two kinds of ad callbacks back to app screens, depending on the constructor used. As a
 * status listener, it posts an AdTaskRunnable to the host's activity on the UI thread, passing
 * along the link list so the next screen can open. As a native-ad listener, it installs a freshly
 * loaded native ad into the exit bottom sheet and keeps the activity's exitNativeAd field pointing
 * at the newest ad. Host, data and type are fixed at construction, and each callback casts them to
 * the types its role expects.
 */
package pridatix.india.independenceday2018.status;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One listener type for two roles. As an AdOnStatus, host is an AppMainActivity.LinkCheckResult.
 * As a native-ad listener, host is an AppMainActivity and data is a BottomSheetDialog.
 */
public final class AdEventDispatcher implements AdOnStatus, NativeAd.OnNativeAdLoadedListener {
    public final int type;
    public final Object host;
    public final Object data;

    /**
     * The status value is ignored; only type decides. Type 0 expects data to be a
     * CopyOnWriteArrayList and maps to AdTaskRunnable type 0. Any other type expects an ArrayList
     * and maps to type 1. runOnUiThread makes the runnable execute on the activity's main thread,
     * whichever thread reports the status.
     */
    @Override
    public final void adsStatusChanged(int status) {
        switch (this.type) {
            case 0:
                ((AppMainActivity.LinkCheckResult) this.host).activity.runOnUiThread(new AdTaskRunnable((AppMainActivity.LinkCheckResult) this.host, (CopyOnWriteArrayList) this.data, 0));
                return;
            default:
                ((AppMainActivity.LinkCheckResult) this.host).activity.runOnUiThread(new AdTaskRunnable((AppMainActivity.LinkCheckResult) this.host, (ArrayList) this.data, 1));
                return;
        }
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        AppMainActivity appMainActivity = (AppMainActivity) this.host;
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.data;
        // If the activity is destroyed, finishing or being recreated for a configuration change,
        // the new ad is destroyed at once and never shown.
        if (appMainActivity.isDestroyed() || appMainActivity.isFinishing() || appMainActivity.isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        // The previous exit ad is destroyed before being replaced, so the activity holds only one
        // live native ad.
        NativeAd oldNativeAd = appMainActivity.exitNativeAd;
        if (oldNativeAd != null) {
            oldNativeAd.destroy();
        }
        appMainActivity.exitNativeAd = nativeAd;
        RelativeLayout relativeLayout = bottomSheetDialog.findViewById(R.id.place_ad);
        TextView textView = bottomSheetDialog.findViewById(R.id.place_txt);
        NativeAdView nativeAdView = (NativeAdView) appMainActivity.getLayoutInflater().inflate(R.layout.ad_exit_native_big, null);
        // Both views are looked up in the dialog and may be null, so each is checked. The
        // placeholder text is hidden and the ad area revealed.
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        try {
            nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            // Missing body and call-to-action are made INVISIBLE and keep their space, while a
            // missing icon is GONE and collapses.
            if (nativeAd.getBody() == null) {
                nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                nativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A binding error is only printed, so setNativeAd and insertion still run with
            // whatever fields were bound.
            e.printStackTrace();
        }
        nativeAdView.setNativeAd(nativeAd);
        if (relativeLayout != null) {
            // Clearing the container first means a second loaded ad replaces the earlier view
            // instead of stacking under it.
            relativeLayout.removeAllViews();
            relativeLayout.addView(nativeAdView);
        }
    }

    public AdEventDispatcher(Object host, Object data, int type) {
        this.type = type;
        this.host = host;
        this.data = data;
    }
}

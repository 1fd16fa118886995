/*
 * Base activity that fills a screen's ad slot. Entered through loadBannerAd, it tries an adaptive
 * banner first and a native ad as fallback; entered through loadNativeAd, the order is reversed.
 * The two methods call each other on failure, but the isRetry flag stops the chain after one round
 * trip: a failed banner hands over with isRetry false, so a native failure then ends the chain.
 * Both methods work on views with ids place_ad, place_txt and ad_holder, looked up in the
 * subclass's layout. The banner AdView is kept in a field so the lifecycle overrides can pause,
 * resume and destroy it.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.AdLoadedHandler;
import app.callbacks.BackgroundTask;

import pridatix.india.independenceday2018.status.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

public class AllActivityParentClass extends AppCompatActivity {

    /**
     * Created fresh on each banner attempt. The lifecycle overrides and destActivityBannerAD read
     * it and skip it while it is null.
     */
    public AdView mAdView;
    /**
     * Destroyed in destActivityBannerAD; no method in this class assigns it.
     */
    public NativeAd nativeAd;

    /**
     * An empty banner id skips ads entirely and hides the ad holder without trying the native id.
     */
    public final void loadBannerAd(String unit_id, String native_id, int layoutType) {
        if (!unit_id.isEmpty()) {
            this.mAdView = new AdView(this);
            this.mAdView.setAdUnitId(unit_id);
            AdSize adSize = null;
            try {
                RelativeLayout adContainer = findViewById(R.id.place_ad);
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                float density = outMetrics.density;
                // Width in pixels. It is 0 before the container has been laid out, hence the
                // screen-width fallback. Dividing by density gives dp: a 1080 px width at density
                // 2.75 gives 392 dp for the adaptive size.
                float adWidth = (float) adContainer.getWidth();
                if (adWidth == 0.0f) {
                    adWidth = (float) outMetrics.widthPixels;
                }
                // Any exception while measuring, such as a missing place_ad container, leaves
                // adSize null, and the fixed BANNER size is used instead.
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidth / density));
            } catch (Exception ex) {
                // falls back to the standard banner size below
            }
            if (adSize != null) {
                this.mAdView.setAdSize(adSize);
            } else {
                this.mAdView.setAdSize(AdSize.BANNER);
            }
            this.mAdView.setAdListener(new AdListener() {
                // Constant true, so a failed banner always falls through to the native attempt
                // unless the activity is finishing.
                private final boolean retryOnFail = true;

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Skipped once the activity is finishing, so views are not touched during
                    // teardown.
                    if (!AllActivityParentClass.this.isFinishing()) {
                        RelativeLayout placeAd = findViewById(R.id.place_ad);
                        TextView emptyTxt = findViewById(R.id.place_txt);
                        emptyTxt.setVisibility(View.GONE);
                        placeAd.setVisibility(View.VISIBLE);
                        // Clearing first keeps a single ad view in the container if a load
                        // completes more than once.
                        placeAd.removeAllViews();
                        placeAd.addView(AllActivityParentClass.this.mAdView);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    if (!AllActivityParentClass.this.isFinishing() && this.retryOnFail) {
                        // isRetry false means a native failure after this does not call back into
                        // loadBannerAd.
                        AllActivityParentClass.this.loadNativeAd(unit_id, native_id, false, layoutType);
                    }
                }
            });
            this.mAdView.loadAd(new AdRequest.Builder().build());
            return;
        }
        View main = findViewById(R.id.ad_holder);
        if (main != null) {
            main.setVisibility(View.GONE);
        }
    }

    public void destActivityBannerAD() {
        NativeAd ad = this.nativeAd;
        if (ad != null) {
            ad.destroy();
        }
        AdView adView = this.mAdView;
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * With a non-empty native id, resizes the placeholder text for the layout type and loads a
     * native ad whose result goes to AdLoadedHandler. With an empty id it either hides the holder
     * or, when isRetry is true and the activity is not finishing, tries the banner instead.
     */
    public final void loadNativeAd(String unit, String nativeId, boolean isRetry, int layoutType) {
        if (!nativeId.isEmpty()) {
            AdLoader.Builder builder = new AdLoader.Builder(this, nativeId);
            // Type 1 reserves _113sdp and type 2 reserves _100sdp for the placeholder; other
            // values leave its height unchanged.
            if (layoutType == 1) {
                TextView emptyView = findViewById(R.id.place_txt);
                if (emptyView != null) {
                    ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
                    layoutParams.height = (int) getResources().getDimension(R.dimen._113sdp);
                    emptyView.requestLayout();
                }
            } else if (layoutType == 2) {
                TextView emptyView = findViewById(R.id.place_txt);
                if (emptyView != null) {
                    ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
                    layoutParams.height = (int) getResources().getDimension(R.dimen._100sdp);
                    emptyView.requestLayout();
                }
            }
            AdLoader adLoader = builder.forNativeAd(new AdLoadedHandler(this, layoutType)).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Only a native attempt with isRetry true falls back to the banner.
                    if (!AllActivityParentClass.this.isFinishing() && isRetry) {
                        AllActivityParentClass.this.loadBannerAd(unit, nativeId, layoutType);
                    }
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } else if (isFinishing() || !isRetry) {
            View main = findViewById(R.id.ad_holder);
            if (main != null) {
                main.setVisibility(View.GONE);
            }
        } else {
            loadBannerAd(unit, nativeId, layoutType);
        }
    }

    @Override
    public void onPause() {
        // Pausing before super.onPause and resuming after super.onResume mirrors the lifecycle
        // order.
        AdView adView = this.mAdView;
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdView adView = this.mAdView;
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Posting to the placeholder view defers the work to the UI thread's message queue instead of
     * running it inside the caller.
     */
    public void showBannerAds(String banner, String nativeId, int layoutType) {
        ((TextView) findViewById(R.id.place_txt)).post(new BackgroundTask(this, banner, nativeId, layoutType));
    }
}

package pridatix.india.independenceday2018.status;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class AppMainActivity$4 extends AdListener {
    public AppMainActivity$4() {}

    /**
     * A failure leaves the exit sheet open without an ad.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // OnBackPressed -> Exit Dialog -> Fail to load native
    }
}

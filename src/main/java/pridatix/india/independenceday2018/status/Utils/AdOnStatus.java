package pridatix.india.independenceday2018.status.Utils;

/**
 * Told by MainVIDApp.ShowOwnAdsOnApp when the interstitial gate is done (status 54).
 */
public interface AdOnStatus {
    void adsStatusChanged(int status);
}

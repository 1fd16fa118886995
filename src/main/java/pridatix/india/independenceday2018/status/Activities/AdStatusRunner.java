/*
 * Posts an ActivityTask to the target Activity's UI thread when the ad status changes; the status
 * value itself is ignored. kind is mapped to an ActivityTask kind: 0 becomes 1, 1 becomes 2, 2
 * becomes 3, 3 becomes 4, and any other value becomes 6.
 */
package pridatix.india.independenceday2018.status.Activities;

import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

public final class AdStatusRunner implements AdOnStatus {

    public final int kind;
    /**
     * For kinds 0 and 1 this is a listener whose quality or browser field supplies the Activity;
     * for the other kinds it is the Activity itself.
     */
    public final Object target;

    public AdStatusRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void adsStatusChanged(int statusOfAds) {
        switch (kind) {
            case 0: {
                VideoFileQuality.VideoDownloadListener self = (VideoFileQuality.VideoDownloadListener) target;
                self.quality.runOnUiThread(new ActivityTask(self, 1));
                return;
            }
            case 1: {
                WebBrowser.VideoDownloadListener self = (WebBrowser.VideoDownloadListener) target;
                self.browser.runOnUiThread(new ActivityTask(self, 2));
                return;
            }
            case 2: {
                LinksSocialMedia self = (LinksSocialMedia) target;
                self.runOnUiThread(new ActivityTask(self, 3));
                return;
            }
            case 3: {
                VideoFilePlayer self = (VideoFilePlayer) target;
                self.runOnUiThread(new ActivityTask(self, 4));
                return;
            }
            default: {
                VideoLocalFiles self = (VideoLocalFiles) target;
                self.runOnUiThread(new ActivityTask(self, 6));
                return;
            }
        }
    }
}

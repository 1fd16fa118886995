/*
 * Turns an ad status change into a navigation step on a VideoDownload screen, posted to its UI
 * thread; the status value is ignored and only mode chooses the navigator mode.
 */
package app.callbacks;

import pridatix.india.independenceday2018.status.Activities.VideoDownload;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

public class AdStatusListener implements AdOnStatus {
    public final VideoDownload download;
    public final int mode;

    public AdStatusListener(VideoDownload download,int mode) {
        this.download = download;
        this.mode=mode;
    }
    @Override
    public void adsStatusChanged(int status) {
        // Modes map 0 to 0, 1 to 2, 2 to 1, 3 to 3, and any other value to 4; for example mode 1
        // posts navigator mode 2, which returns to the browser screen.
        switch (mode)
        {
            default:
                download.runOnUiThread(new VideoDownloadNavigator(download,4));
        break;
            case 0:
                download.runOnUiThread(new VideoDownloadNavigator(download,0));
        break;
            case 1:
                download.runOnUiThread(new VideoDownloadNavigator(download,2));
                break;
            case 2:
                download.runOnUiThread(new VideoDownloadNavigator(download,1));
                break;
            case 3:
                download.runOnUiThread(new VideoDownloadNavigator(download,3));
                break;

        }
    }
}

package app.callbacks;

import pridatix.india.independenceday2018.status.Activities.VideoDownload;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

/**
 * Maps its mode to a navigator mode: 0→0, 1→2, 2→1, 3→3, anything else→4.
 */
public class AdStatusListener implements AdOnStatus {
    public final VideoDownload download;
    public final int mode;

    public AdStatusListener(VideoDownload download,int mode) {
        this.download = download;
        this.mode=mode;
    }
    @Override
    public void adsStatusChanged(int ad_displayedSTatus) {
        switch (mode)
        {
            default:
                final VideoDownload downloadd=download;
        downloadd.runOnUiThread(new VideoDownloadNavigator(downloadd,4));
        break;
            case 0:
                final VideoDownload download_1=download;
        download_1.runOnUiThread(new VideoDownloadNavigator(download_1,0));
        break;
            case 1:
                final VideoDownload download_2=download;
                download_2.runOnUiThread(new VideoDownloadNavigator(download_2,2));
                break;
            case 2:
                final VideoDownload download_3=download;
                download_3.runOnUiThread(new VideoDownloadNavigator(download_3,1));
                break;
            case 3:
                final VideoDownload download_4=download;
                download_4.runOnUiThread(new VideoDownloadNavigator(download_4,3));
                break;

        }
    }
}

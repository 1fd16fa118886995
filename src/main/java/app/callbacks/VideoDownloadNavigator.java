/*
 * Leaves or redirects a VideoDownload screen according to mode, usually by starting another
 * activity with a fade and finishing this one. Where a mode reads fromSource, the values "browser"
 * and "dash" decide whether the main activity is started again before finishing.
 */
package app.callbacks;

import android.content.Intent;

import pridatix.india.independenceday2018.status.Activities.VideoDownload;
import pridatix.india.independenceday2018.status.Activities.VideoLocalFiles;
import pridatix.india.independenceday2018.status.Activities.VideosProgress;
import pridatix.india.independenceday2018.status.Activities.WebBrowser;
import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.R;

/**
 * Navigation step for a VideoDownload screen. Every branch that reads fromSource needs it
 * non-null.
 */
public class VideoDownloadNavigator implements Runnable {
    public final int mode;
    public final VideoDownload download;

    public VideoDownloadNavigator(VideoDownload download,int mode){
        this.download=download;
        this.mode=mode;
    }
    @Override
    public void run() {
        switch (mode) {
            default:
                // The main activity is started only when the source is neither browser nor dash;
                // in every case the screen then finishes.
                if(!(download.fromSource.equals("browser") || download.fromSource.equals("dash"))) {
                    download.startActivity(new Intent(download, AppMainActivity.class));
                    download.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                    download.finish();
            break;
            case 0:
                if(download.fromSource.equals("browser")){
                    download.startActivity(new Intent(download, AppMainActivity.class));
                    download.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // finishAffinity closes this screen and the activities below it with the same
                    // affinity, while the main activity just started sits above it and stays.
                    download.finishAffinity();
                    return;
                }
                // For other sources the main activity is started unless the source is dash, and
                // then the screen finishes; a "dash" source just finishes.
                if(!download.fromSource.equals("dash")) {
                    download.startActivity(new Intent(download, AppMainActivity.class));
                    download.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                download.finish();
                break;
            case 1:
                Intent progressIntent = new Intent(download, VideosProgress.class);
                // fromSource is passed on under "from_" so the progress screen receives the
                // origin; the null transition animation replaces the fade.
                progressIntent.putExtra("from_",download.fromSource);
                download.startActivity(progressIntent);
                download.overridePendingTransition(R.anim.null_transition_animation, R.anim.null_transition_animation);
                download.finish();
                break;
            case 2: //return to browser activity
                // The browser is started only when the screen did not come from it.
                if(!download.fromSource.equals("browser")){
                    download.startActivity(new Intent(download , WebBrowser.class));
                    download.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
                download.finish();
                break;

            case 3:
                // Mode 3 opens the local files screen without finishing, so this screen stays
                // below it.
                download.startActivity(new Intent(download, VideoLocalFiles.class));
                break;
        }
    }
}

package app.callbacks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import pridatix.india.independenceday2018.status.Activities.AllActivityParentClass;
import pridatix.india.independenceday2018.status.R;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

/**
 * Runnable that carries two unrelated jobs, chosen by mode. first, second and third hold different
 * types in each mode and are cast back in run().
 */
public class BackgroundTask implements Runnable {
    // 0: show or load the native ad, 1: upload pending transport events
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int retryCount;

    /**
     * Ad mode. Both strings must be non-null. retryCount is passed on to loadNativeAd.
     */
    public BackgroundTask(AllActivityParentClass activity, String checkTxt,String checkTxt2, int retryCount) {
        this.mode = 0;
        this.first = activity;
        this.second = checkTxt;
        this.third=checkTxt2;
        this.retryCount = retryCount;
    }

    /**
     * Upload mode. u is the attempt number, and runnable runs after the attempt whatever its
     * outcome.
     */
    public BackgroundTask(Uploader uploader, TransportContext transportContext, int u,Runnable runnable) {
        this.mode = 1;
        this.first = uploader;
        this.second = transportContext;
        this.retryCount = u;
        this.third=runnable;
    }

    @Override
    public void run()
    {
        switch (mode) {
            case 0: {
                final AllActivityParentClass activity = (AllActivityParentClass) first;
                final String checkTxt=(String) second;
                final String checkTxt2=(String) third;
                final int retryCount=(int)this.retryCount;

                // With both strings empty there is nothing to load, so the ad container is hidden
                // if it exists.
                if (checkTxt.isEmpty() && checkTxt2.isEmpty()) {
                    RelativeLayout adPlace = activity.findViewById(R.id.adrel);
                    if(adPlace!=null)
                        adPlace.setVisibility(View.GONE);
                }
                else
                {
                    activity.loadNativeAd(checkTxt, checkTxt2, true, retryCount);
                }
                break;
            }
            default: {
                uploadtasks.UploaderAccess uploader = new uploadtasks.UploaderAccess((Uploader) first);
                TransportContext transportContext = (TransportContext) second;
                int u =(int)this.retryCount;
                Runnable runnable=(Runnable)third;
                try {
                    // This critical section always runs before the connectivity check.
                    uploader.guard.runCriticalSection(new storetasks.EventStoreCriticalSection(uploader.eventStore, 1));
                    ConnectivityManager con = (ConnectivityManager)
                            uploader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ns = con.getActiveNetworkInfo();
                    boolean ret = (ns != null && ns.isConnected()) ? true : false;
                    // When online, upload now. When offline, only the upload state is updated,
                    // with the same attempt number.
                    if (ret) {
                        uploader.logAndUpdateState(transportContext, u);

                    } else {
                        uploader.guard.runCriticalSection(new uploadtasks.UploadStateCriticalSection(uploader, transportContext, u));
                    }
                } catch (SynchronizationException d) {
                    // A failed synchronization reschedules the work with the attempt number raised
                    // by one, e.g. 2 becomes 3.
                    uploader.workScheduler.schedule(transportContext, u + 1);
                } finally {
                    // Runs on success, when offline, and after rescheduling alike.
                    runnable.run();
                }
                break;
            }
        }
    }
}

/*
 * Runs one of two unrelated jobs, chosen by which constructor built it: ad mode loads or hides the
 * native ad on an activity, and upload mode makes one transport upload attempt. The three Object
 * fields hold that constructor's arguments in order and are cast back in run. The mode value and
 * the field types therefore have to stay in step, or the casts throw.
 */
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

import storetasks.EventStoreCriticalSection;
import uploadtasks.UploadStateCriticalSection;
import uploadtasks.UploaderAccess;

public class BackgroundTask implements Runnable {
    // 0: show or load the native ad, 1: upload pending transport events
    public final int mode;
    /**
     * first holds the activity or the Uploader, second holds the banner id or the
     * TransportContext, and third holds the native id or the follow-up Runnable.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    // the layout type in mode 0, the attempt number in mode 1
    public final int number;

    /**
     * Ad mode. Both ids must be non-null. layoutType is passed on to loadNativeAd.
     */
    public BackgroundTask(AllActivityParentClass activity, String bannerId,String nativeId, int layoutType) {
        this.mode = 0;
        this.first = activity;
        this.second = bannerId;
        this.third=nativeId;
        this.number = layoutType;
    }

    /**
     * Upload mode. runnable runs after the attempt whatever its outcome.
     */
    public BackgroundTask(Uploader uploader, TransportContext transportContext, int attemptNumber,Runnable runnable) {
        this.mode = 1;
        this.first = uploader;
        this.second = transportContext;
        this.number = attemptNumber;
        this.third=runnable;
    }

    @Override
    public void run()
    {
        switch (mode) {
            case 0: {
                final AllActivityParentClass activity = (AllActivityParentClass) first;
                final String bannerId=(String) second;
                final String nativeId=(String) third;

                // With both ids empty there is nothing to load, so the ad container is hidden
                // if it exists.
                if (bannerId.isEmpty() && nativeId.isEmpty()) {
                    RelativeLayout adPlace = activity.findViewById(R.id.adrel);
                    if(adPlace!=null)
                        adPlace.setVisibility(View.GONE);
                }
                else
                {
                    // The true flag and number are passed through unchanged; their meaning lies in
                    // loadNativeAd.
                    activity.loadNativeAd(bannerId, nativeId, true, number);
                }
                break;
            }
            default: {
                // UploaderAccess wraps the uploader to expose the guard, event store, context and
                // work scheduler used below.
                UploaderAccess uploader = new UploaderAccess((Uploader) first);
                TransportContext transportContext = (TransportContext) second;
                Runnable runnable=(Runnable)third;
                try {
                    // An event store critical section runs under the uploader's guard before the
                    // network check; a SynchronizationException from it skips the upload entirely
                    // and leads to the reschedule.
                    uploader.guard.runCriticalSection(new EventStoreCriticalSection(uploader.eventStore, 1));
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                            uploader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // Missing network info counts as offline.
                    boolean isConnected = networkInfo != null && networkInfo.isConnected();
                    if (isConnected) {
                        // With a connection, the attempt is logged and its state updated for this
                        // attempt number; without one, the state update runs inside a guarded
                        // critical section instead.
                        uploader.logAndUpdateState(transportContext, number);

                    } else {
                        uploader.guard.runCriticalSection(new UploadStateCriticalSection(uploader, transportContext, number));
                    }
                } catch (SynchronizationException e) {
                    // When the guard cannot be taken, the same context is rescheduled with the
                    // attempt number one higher; for example, attempt 2 is rescheduled as 3.
                    uploader.workScheduler.schedule(transportContext, number + 1);
                } finally {
                    // Because this is in finally, the caller's runnable runs after success,
                    // offline handling or rescheduling alike; any other exception still propagates
                    // once it has run.
                    runnable.run();
                }
                break;
            }
        }
    }
}

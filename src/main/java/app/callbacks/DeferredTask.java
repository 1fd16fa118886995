/*
 * Runnable that does one of three deferred jobs, chosen by kind. The four Object slots are cast to
 * different types in each case. Kind 0 records a browser link in history. Kind 1 marks a quality
 * row's size as unknown and asks VideoFileQuality to load details again. Any other kind passes an
 * event to a transport backend and persists it inside the scheduler's guarded critical section,
 * logging and not throwing on failure.
 */
package app.callbacks;

import android.graphics.Bitmap;

import pridatix.india.independenceday2018.status.Activities.VideoFileQuality;
import pridatix.india.independenceday2018.status.Activities.WebBrowser;
import pridatix.india.independenceday2018.status.Adapters.VideoQualityAdapter;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;

import scheduling.DefaultSchedulerAccess;
import scheduling.PersistEventSection;

public final class DeferredTask implements Runnable{

    /**
     * The meaning of target, first, second and extra depends on kind. Wrong types only fail as a
     * ClassCastException when run executes.
     */
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object extra;
    public final int kind;

    public DeferredTask(Object target, Object first, Object second, Object extra,int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (kind) {
           case 0: {
               ((WebBrowser)target).dataManager.VerifyLinksAndAddHis((String)first,(String)second, (Bitmap)extra);
               break;
           }
            case 1: {
                // Kind 1: target is the adapter, first and second are strings, and extra is the
                // row's view holder. The size label is set before the reload is asked for.
                VideoQualityAdapter adapter = (VideoQualityAdapter) target;
                ((VideoQualityAdapter.VideoQualityViewHolder) extra).sizeView.setText("Unknown");
                ((VideoFileQuality) adapter.activity).LoadVideoImgVideoSize("", (String) first, (String) second, null);
                break;
            }
           default: {
                // Any other kind: target is a DefaultScheduler, first is the TransportContext and
                // extra is the event. second is not read in this case.
                DefaultSchedulerAccess scheduler = new DefaultSchedulerAccess((DefaultScheduler) target);
                TransportContext transportContext = (TransportContext) first;
                EventInternal event = (EventInternal) extra;
                try {
                    TransportBackend backend = scheduler.backendRegistry.get(transportContext.getBackendName());
                    // If no backend is registered under the context's name, the event is dropped
                    // with only a warning.
                    if (backend == null) {
                        String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                        DefaultSchedulerAccess.LOGGER.warning(message);
                    } else {
                        // The backend may decorate the event first. Only the decorated event is
                        // persisted.
                        EventInternal decorated = backend.decorate(event);
                        // Persisting runs through the scheduler's guard so the store is written
                        // inside a single critical section.
                        scheduler.guard.runCriticalSection(new PersistEventSection(scheduler, transportContext, decorated));
                    }
                } catch (Exception e) {
                    DefaultSchedulerAccess.LOGGER.warning("Error scheduling event " + e.getMessage());
                }
                break;
            }
        }
    }

    /**
     * Typed form for kind 1. It fixes kind to 1 so callers cannot get the slot order wrong.
     */
    public DeferredTask(VideoQualityAdapter target, VideoQualityAdapter.VideoQualityViewHolder extra, String first, String second) {
        this.kind = 1;
        this.target = target;
        this.extra = extra;
        this.first = first;
        this.second = second;
    }
}

package scheduling;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Critical section that stores an event in the scheduler's event store and asks its work scheduler
 * for a first upload attempt (attempt 1) for the event's transport context.
 */
public final class PersistEventSection implements SynchronizationGuard.CriticalSection<Object> {
    private final DefaultSchedulerAccess scheduler;
    private final TransportContext transportContext;
    private final EventInternal event;

    public PersistEventSection(DefaultSchedulerAccess scheduler, TransportContext transportContext, EventInternal event) {
        this.scheduler = scheduler;
        this.transportContext = transportContext;
        this.event = event;
    }

    @Override
    public Object execute() {
        scheduler.eventStore.persist(transportContext, event);
        scheduler.workScheduler.schedule(transportContext, 1);
        return null;
    }
}

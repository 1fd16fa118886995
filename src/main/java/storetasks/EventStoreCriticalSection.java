package storetasks;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Critical section on an event store, chosen by kind. 1, the only kind there is, cleans the store
 * up (drops events past their time to live) and returns how many were dropped.
 */
public final class EventStoreCriticalSection implements SynchronizationGuard.CriticalSection<Integer> {
    private final EventStore eventStore;
    private final int kind;

    public EventStoreCriticalSection(EventStore eventStore, int kind) {
        this.eventStore = eventStore;
        this.kind = kind;
    }

    @Override
    public Integer execute() {
        switch (kind) {
            case 1:
                return eventStore.cleanUp();
            default:
                throw new UnsupportedOperationException("Unknown event store task " + kind);
        }
    }
}

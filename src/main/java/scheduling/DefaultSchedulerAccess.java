package scheduling;

import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.lang.reflect.Field;
import java.util.logging.Logger;

/**
 * Reaches the private final fields of one transport DefaultScheduler by reflection; they are set
 * only in its constructor, so they are read once here.
 */
public final class DefaultSchedulerAccess {
    // The scheduler's own logger: it is created under this name, and the name maps to one logger.
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());

    public final BackendRegistry backendRegistry;
    public final SynchronizationGuard guard;
    public final EventStore eventStore;
    public final WorkScheduler workScheduler;

    public DefaultSchedulerAccess(DefaultScheduler scheduler) {
        this.backendRegistry = (BackendRegistry) field(scheduler, "backendRegistry");
        this.guard = (SynchronizationGuard) field(scheduler, "guard");
        this.eventStore = (EventStore) field(scheduler, "eventStore");
        this.workScheduler = (WorkScheduler) field(scheduler, "workScheduler");
    }

    private static Object field(DefaultScheduler scheduler, String name) {
        try {
            Field field = DefaultScheduler.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(scheduler);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

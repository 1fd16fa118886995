/*
 * Gives the uploadtasks code the Uploader's guard, event store, context and work scheduler as
 * plain fields; UploadStateCriticalSection, for one, reschedules the next attempt through
 * workScheduler without going through the Uploader.
 */
package uploadtasks;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.lang.reflect.Field;

/**
 * Reaches the private final fields of one transport Uploader by reflection; they are set only in
 * its constructor, so they are read once here. logAndUpdateState runs on the Uploader itself.
 */
public final class UploaderAccess {
    private final Uploader uploader;
    public final SynchronizationGuard guard;
    public final EventStore eventStore;
    public final Context context;
    public final WorkScheduler workScheduler;

    /**
     * Any missing field makes field() throw IllegalStateException, so construction either fills
     * all four fields or fails.
     */
    public UploaderAccess(Uploader uploader) {
        this.uploader = uploader;
        this.guard = (SynchronizationGuard) field(uploader, "guard");
        this.eventStore = (EventStore) field(uploader, "eventStore");
        this.context = (Context) field(uploader, "context");
        this.workScheduler = (WorkScheduler) field(uploader, "workScheduler");
    }

    /**
     * Passes straight through to the wrapped Uploader and returns its BackendResponse unchanged.
     */
    public BackendResponse logAndUpdateState(TransportContext transportContext, int attemptNumber) {
        return uploader.logAndUpdateState(transportContext, attemptNumber);
    }

    /**
     * getDeclaredField looks only at fields declared on Uploader itself, not its superclasses;
     * setAccessible lifts the private check for this Field object alone.
     */
    private static Object field(Uploader uploader, String name) {
        try {
            Field field = Uploader.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(uploader);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

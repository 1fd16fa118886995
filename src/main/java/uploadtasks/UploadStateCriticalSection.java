package uploadtasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Critical section run when no network is available for an upload: it asks the uploader's work
 * scheduler to run the upload again later, as the next attempt (attemptNumber + 1).
 */
public final class UploadStateCriticalSection implements SynchronizationGuard.CriticalSection<Object> {
    private final UploaderAccess uploader;
    private final TransportContext transportContext;
    private final int attemptNumber;

    public UploadStateCriticalSection(UploaderAccess uploader, TransportContext transportContext, int attemptNumber) {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.attemptNumber = attemptNumber;
    }

    @Override
    public Object execute() {
        uploader.workScheduler.schedule(transportContext, attemptNumber + 1);
        return null;
    }
}

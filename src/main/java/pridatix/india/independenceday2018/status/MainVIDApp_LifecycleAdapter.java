/*
 * Forwards lifecycle events to MainVIDApp. Only ON_START is acted on, by calling
 * onMoveToForeground; the onAny pass and every other event do nothing.
 */
package pridatix.india.independenceday2018.status;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainVIDApp_LifecycleAdapter implements GeneratedAdapter {
    public final MainVIDApp mReceiver;

    public MainVIDApp_LifecycleAdapter(MainVIDApp receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is given, the call runs only if approveCall accepts this method name
            // with call type 1. Without a logger it always runs.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
    }
}

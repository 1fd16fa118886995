/*
 * Runs BackgroundTask and DeferredTask against real datatransport Uploader and DefaultScheduler
 * objects whose collaborators are dynamic proxies. Each proxy call appends its method name and
 * argument list to the shared calls list, and each test compares that list with the expected call
 * order. Executors are Runnable::run and the guard runs each critical section inline, so the whole
 * chain finishes synchronously on the test thread before run() returns. The calls list is per
 * instance, and JUnit builds a new instance for each test, so the tests never see each other's
 * entries.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BackgroundTask's upload mode and DeferredTask's default kind, on the served Uploader and
 * DefaultScheduler built from fakes that log each call as its name and arguments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransportTasksTest {
    /**
     * One entry per fake call, for example "get[fake]" or "cleanUp[]"; the guard's calls are never
     * added.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Its toString is part of the expected entries, so the tests build those strings from this
     * same object.
     */
    private final TransportContext context = TransportContext.builder().setBackendName("fake").build();

    @Test
    public void backgroundTaskUploadModeCleansUpThenUploadsWhenOnline() {
        // Both clocks answer 5, which is the value the expected recordNextCallTime entry carries.
        Uploader uploader = new Uploader(RuntimeEnvironment.getApplication(), fake(BackendRegistry.class, null),
                fake(EventStore.class, null), fake(WorkScheduler.class, null), Runnable::run, directGuard(),
                () -> 5L, () -> 5L, fake(ClientHealthMetricsStore.class, null));
        // An array, so the completion lambda can set a value the test reads afterwards.
        boolean[] done = {false};

        // The done callback must have run by the time run() returns, because every step here is
        // synchronous.
        new BackgroundTask(uploader, context, 2, () -> done[0] = true).run();

        // cleanUp, then Uploader.logAndUpdateState: backend lookup, nothing pending, next call time.
        assertEquals(Arrays.asList("cleanUp[]", "get[fake]", "hasPendingEventsFor[" + context + "]",
                "recordNextCallTime[" + context + ", 5]"), calls);
        assertTrue(done[0]);
    }

    @Test
    public void deferredTaskDefaultKindPersistsDecoratedEventAndSchedulesFirstAttempt() {
        // A minimal event with a one-byte "proto" payload; its toString appears in the expected
        // decorate entry.
        EventInternal event = EventInternal.builder().setTransportName("t").setEventMillis(1).setUptimeMillis(2)
                .setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[] {1})).build();
        // Differs from the event only by one metadata entry, so the persist entry shows whether
        // the decorated copy or the original was stored.
        EventInternal decorated = event.toBuilder().addMetadata("decorated", "yes").build();
        // Every backend method answers with the decorated event, so decorate returns it.
        TransportBackend backend = fake(TransportBackend.class, (proxy, method, args) -> decorated);
        // The registry returns that backend for any name it is asked for.
        BackendRegistry registry = fake(BackendRegistry.class, (proxy, method, args) -> backend);
        DefaultScheduler scheduler = new DefaultScheduler(Runnable::run, registry, fake(WorkScheduler.class, null),
                fake(EventStore.class, null), directGuard());

        new DeferredTask(scheduler, context, null, event, 2).run();

        // Backend lookup, decoration, persistence of the decorated event, then schedule with
        // attempt 1, in this order.
        assertEquals(Arrays.asList("get[fake]", "decorate[" + event + "]",
                "persist[" + context + ", " + decorated + "]", "schedule[" + context + ", 1]"), calls);
    }

    /** Logs each call; answers with the handler's result, else the return type's zero. */
    private <T> T fake(Class<T> type, InvocationHandler answer) {
        // A proxy that implements only the one interface it is given, so a call to any other type
        // fails at the cast.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Methods with no parameters get a null args array, which becomes an empty list and
            // logs, for example, "cleanUp[]".
            calls.add(method.getName() + Arrays.asList(args == null ? new Object[0] : args));
            // With no handler every call answers null; that is fine for object and void returns.
            Object result = answer == null ? null : answer.invoke(proxy, method, args);
            Class<?> returnType = method.getReturnType();
            // A null answer for a primitive return would throw when the proxy unboxes it, so
            // primitives get their zero instead.
            boolean zero = result == null && returnType.isPrimitive() && returnType != void.class;
            // A new one-element array of the primitive type holds that type's zero. For example
            // hasPendingEventsFor gets false, which is the "nothing pending" path, and a long
            // return gets 0L.
            return zero ? Array.get(Array.newInstance(returnType, 1), 0) : result;
        }));
    }

    /** A guard that runs each critical section at once, unlogged. */
    private SynchronizationGuard directGuard() {
        // Returns whatever the critical section returns and does not touch calls, so the guard
        // never shows up in the logged order.
        return (SynchronizationGuard) Proxy.newProxyInstance(SynchronizationGuard.class.getClassLoader(),
                new Class<?>[] {SynchronizationGuard.class},
                (proxy, method, args) -> ((SynchronizationGuard.CriticalSection<?>) args[0]).execute());
    }
}

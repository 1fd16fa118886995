package pridatix.india.independenceday2018.status;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStub;
import pridatix.india.independenceday2018.status.HTTPs.HTTPServerClientSide;

/**
 * Shared by the tests: the backend stand-in on this machine, and waiting on the main looper.
 */
public final class AppTestSupport {
    private static BackendStub backend;

    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in once (any free port) and points the app's Retrofit at it.
     */
    public static synchronized String useBackend() throws IOException {
        if (backend == null) {
            backend = BackendStub.start(0);
        }
        System.setProperty("api.base.url", backend.baseUrl());
        HTTPServerClientSide.retrofit = null;
        return backend.baseUrl();
    }

    /**
     * Runs the main looper, letting its clock and real time pass, until the condition holds or
     * about the given seconds of real time are over. Returns the condition's last value.
     */
    public static boolean idleUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }
}

package installations.refresh;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.Utils;
import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * Reaches the private members of one FirebaseInstallations instance by reflection, under the short
 * names InstallationRefreshTask uses. The fields are read once here: the library sets them only in
 * its constructor. The methods run on the instance itself.
 */
public final class FirebaseInstallationsAccess {
    private final FirebaseInstallations target;
    // lockGenerateFid, the lock shared by every instance around the persisted entry
    public final Object m;
    // firebaseApp
    public final FirebaseApp a_3;
    // persistedInstallation
    public final PersistedInstallation c;
    // utils
    public final Utils d_2;
    // fidListeners
    public final Set<FidListener> k;

    @SuppressWarnings("unchecked")
    public FirebaseInstallationsAccess(FirebaseInstallations target) {
        this.target = target;
        this.m = field(null, "lockGenerateFid");
        this.a_3 = (FirebaseApp) field(target, "firebaseApp");
        this.c = (PersistedInstallation) field(target, "persistedInstallation");
        this.d_2 = (Utils) field(target, "utils");
        this.k = (Set<FidListener>) field(target, "fidListeners");
    }

    /** registerFidWithServer: registers the entry's ID with the Firebase servers. */
    public PersistedInstallationEntry h(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
        return (PersistedInstallationEntry) call("registerFidWithServer", PersistedInstallationEntry.class, entry);
    }

    /** fetchAuthTokenFromServer: fetches a new auth token for the entry. */
    public PersistedInstallationEntry b(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
        return (PersistedInstallationEntry) call("fetchAuthTokenFromServer", PersistedInstallationEntry.class, entry);
    }

    /** triggerOnException: reports the failure to the waiting listeners. */
    public void i(Exception e) {
        callUnchecked("triggerOnException", Exception.class, e);
    }

    /** triggerOnStateReached: reports the entry's state to the waiting listeners. */
    public void j(PersistedInstallationEntry entry) {
        callUnchecked("triggerOnStateReached", PersistedInstallationEntry.class, entry);
    }

    /** updateCacheFid: the library's only writer of its cached ID (cachedFid, the task's j). */
    public void updateCacheFid(String fid) {
        callUnchecked("updateCacheFid", String.class, fid);
    }

    /** doRegistrationOrRefresh. */
    public void a(boolean forceRefresh) {
        callUnchecked("doRegistrationOrRefresh", boolean.class, forceRefresh);
    }

    private static Object field(FirebaseInstallations instance, String name) {
        try {
            Field field = FirebaseInstallations.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void callUnchecked(String name, Class<?> parameterType, Object argument) {
        try {
            call(name, parameterType, argument);
        } catch (FirebaseInstallationsException e) {
            throw new IllegalStateException(e);
        }
    }

    // Exceptions thrown by the method come out as themselves, not wrapped.
    private Object call(String name, Class<?> parameterType, Object argument) throws FirebaseInstallationsException {
        try {
            Method method = FirebaseInstallations.class.getDeclaredMethod(name, parameterType);
            method.setAccessible(true);
            return method.invoke(target, argument);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof FirebaseInstallationsException) {
                throw (FirebaseInstallationsException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

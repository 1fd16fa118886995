package com.google.firebase.installations;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * Reaches the private members of one FirebaseInstallations instance by reflection, under their own
 * names. The fields are read once here: the library sets them only in its constructor. The methods
 * run on the instance itself.
 */
public final class FirebaseInstallationsAccess {
    private final FirebaseInstallations target;
    // The lock shared by every instance around the persisted entry
    public final Object lockGenerateFid;
    public final FirebaseApp firebaseApp;
    public final PersistedInstallation persistedInstallation;
    public final Utils utils;
    public final Set<FidListener> fidListeners;

    @SuppressWarnings("unchecked")
    public FirebaseInstallationsAccess(FirebaseInstallations target) {
        this.target = target;
        this.lockGenerateFid = field(null, "lockGenerateFid");
        this.firebaseApp = (FirebaseApp) field(target, "firebaseApp");
        this.persistedInstallation = (PersistedInstallation) field(target, "persistedInstallation");
        this.utils = (Utils) field(target, "utils");
        this.fidListeners = (Set<FidListener>) field(target, "fidListeners");
    }

    /** Registers the entry's ID with the Firebase servers. */
    public PersistedInstallationEntry registerFidWithServer(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
        return (PersistedInstallationEntry) call("registerFidWithServer", PersistedInstallationEntry.class, entry);
    }

    /** Fetches a new auth token for the entry. */
    public PersistedInstallationEntry fetchAuthTokenFromServer(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
        return (PersistedInstallationEntry) call("fetchAuthTokenFromServer", PersistedInstallationEntry.class, entry);
    }

    /** Reports the failure to the waiting listeners. */
    public void triggerOnException(Exception e) {
        callUnchecked("triggerOnException", Exception.class, e);
    }

    /** Reports the entry's state to the waiting listeners. */
    public void triggerOnStateReached(PersistedInstallationEntry entry) {
        callUnchecked("triggerOnStateReached", PersistedInstallationEntry.class, entry);
    }

    /** The library's only writer of its cached ID (cachedFid). */
    public void updateCacheFid(String fid) {
        callUnchecked("updateCacheFid", String.class, fid);
    }

    public void doRegistrationOrRefresh(boolean forceRefresh) {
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

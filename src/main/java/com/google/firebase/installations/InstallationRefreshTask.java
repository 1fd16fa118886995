package com.google.firebase.installations;

import android.text.TextUtils;

import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import java.io.IOException;

/**
 * Runs one of two jobs chosen by mode: 0 runs the refresh sequence below on this thread; any other
 * value only passes forceRefresh to doRegistrationOrRefresh.
 */
public final class InstallationRefreshTask implements Runnable {
    // The file that FirebaseInstallations locks across processes around its persisted entry.
    private static final String LOCKFILE_NAME_GENERATE_FID = "generatefid.lock";

    public final int mode;
    public final FirebaseInstallations installations;
    public final boolean forceRefresh;

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                FirebaseInstallationsAccess firebaseInstallations = new FirebaseInstallationsAccess(this.installations);
                Object lock = firebaseInstallations.lockGenerateFid;
                PersistedInstallationEntry persistedInstallationEntry;
                // The read holds the shared lock and the cross-process file lock together. The file
                // lock is released in finally, so a throwing read still frees it. A null file lock
                // is just not released.
                synchronized (lock) {
                    CrossProcessLock processLock = CrossProcessLock.acquire(firebaseInstallations.firebaseApp.getApplicationContext(), LOCKFILE_NAME_GENERATE_FID);
                    try {
                        persistedInstallationEntry = firebaseInstallations.persistedInstallation.readPersistedInstallationEntryValue();
                    } finally {
                        if (processLock != null) {
                            processLock.releaseAndClose();
                        }
                    }
                }
                PersistedInstallationEntry updatedEntry;
                try {
                    // Errored or unregistered entries are always registered. Otherwise a token is
                    // fetched only when forced or when the token has expired. A current, unexpired
                    // entry ends the task with nothing written.
                    if (persistedInstallationEntry.isErrored() || persistedInstallationEntry.isUnregistered()) {
                        updatedEntry = firebaseInstallations.registerFidWithServer(persistedInstallationEntry);
                    } else if (forceRefresh || firebaseInstallations.utils.isAuthTokenExpired(persistedInstallationEntry)) {
                        updatedEntry = firebaseInstallations.fetchAuthTokenFromServer(persistedInstallationEntry);
                    } else {
                        return;
                    }
                } catch (FirebaseInstallationsException e) {
                    // A failure is reported through triggerOnException, and nothing is persisted or announced to
                    // listeners.
                    firebaseInstallations.triggerOnException(e);
                    return;
                }
                // The write takes the same lock pair as the read.
                synchronized (lock) {
                    CrossProcessLock processLock = CrossProcessLock.acquire(firebaseInstallations.firebaseApp.getApplicationContext(), LOCKFILE_NAME_GENERATE_FID);
                    try {
                        firebaseInstallations.persistedInstallation.insertOrUpdatePersistedInstallationEntry(updatedEntry);
                    } finally {
                        if (processLock != null) {
                            processLock.releaseAndClose();
                        }
                    }
                }
                // Listeners fire only when the ID differs between the entry read and the entry
                // written. TextUtils.equals counts two nulls as equal, so that case fires nothing.
                synchronized (this.installations) {
                    if (firebaseInstallations.fidListeners.size() != 0) {
                        if (!TextUtils.equals(persistedInstallationEntry.getFirebaseInstallationId(),
                                updatedEntry.getFirebaseInstallationId())) {
                            for (FidListener listener : firebaseInstallations.fidListeners) {
                                listener.onFidChanged(updatedEntry.getFirebaseInstallationId());
                            }
                        }
                    }
                }
                // The cached ID is set only for registered entries, under the instance monitor that
                // also guards the listeners.
                if (updatedEntry.isRegistered()) {
                    String firebaseInstallationId = updatedEntry.getFirebaseInstallationId();
                    synchronized (this.installations) {
                        firebaseInstallations.updateCacheFid(firebaseInstallationId);
                    }
                }
                // An errored result becomes BAD_CONFIG and a not-generated one an IOException;
                // both go to triggerOnException. Every other state goes to triggerOnStateReached.
                Exception error;
                if (updatedEntry.isErrored()) {
                    error = new FirebaseInstallationsException(FirebaseInstallationsException.Status.BAD_CONFIG);
                } else if (updatedEntry.isNotGenerated()) {
                    error = new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.");
                } else {
                    firebaseInstallations.triggerOnStateReached(updatedEntry);
                    return;
                }
                firebaseInstallations.triggerOnException(error);
                return;
            default:
                new FirebaseInstallationsAccess(this.installations).doRegistrationOrRefresh(this.forceRefresh);
                return;
        }
    }

    public InstallationRefreshTask(FirebaseInstallations firebaseInstallations, boolean forceRefresh, int mode) {
        this.mode = mode;
        this.installations = firebaseInstallations;
        this.forceRefresh = forceRefresh;
    }
}

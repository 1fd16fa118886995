package installations.refresh;

import android.text.TextUtils;

import androidx.appcompat.widget.d;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;

/**
 * Runs one of two jobs chosen by mode: 0 runs the refresh sequence below on this thread; any other
 * value only passes forceRefresh to installations.a.
 */
public final class InstallationRefreshTask implements Runnable {
    public final int mode;
    public final FirebaseInstallations installations;
    public final boolean forceRefresh;

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                FirebaseInstallationsAccess firebaseInstallations = new FirebaseInstallationsAccess(this.installations);
                boolean forceRefresh = this.forceRefresh;
                Object lock = firebaseInstallations.m;
                Objects.requireNonNull(firebaseInstallations);
                PersistedInstallationEntry persistedInstallationEntry;
                // The read holds the shared lock m and the handle from d.a together. The handle is
                // released in finally, so a throwing read still frees it. A null handle is just
                // not released.
                synchronized (lock) {
                    d processLock = d.a(firebaseInstallations.a_3.getApplicationContext());
                    try {
                        persistedInstallationEntry = firebaseInstallations.c.readPersistedInstallationEntryValue();
                    } finally {
                        if (processLock != null) {
                            processLock.e();
                        }
                    }
                }
                PersistedInstallationEntry updatedEntry;
                try {
                    // Errored or unregistered entries always go to h. Otherwise b runs only when
                    // forced or when d_2 reports the token expired. A current, unexpired entry
                    // ends the task with nothing written.
                    if (persistedInstallationEntry.isErrored() || persistedInstallationEntry.isUnregistered()) {
                        updatedEntry = firebaseInstallations.h(persistedInstallationEntry);
                    } else if (forceRefresh || firebaseInstallations.d_2.isAuthTokenExpired(persistedInstallationEntry)) {
                        updatedEntry = firebaseInstallations.b(persistedInstallationEntry);
                    } else {
                        return;
                    }
                } catch (FirebaseInstallationsException e) {
                    // A failure is reported through i, and nothing is persisted or announced to
                    // listeners.
                    firebaseInstallations.i(e);
                    return;
                }
                // The write takes the same lock pair as the read.
                synchronized (lock) {
                    d processLock = d.a(firebaseInstallations.a_3.getApplicationContext());
                    try {
                        firebaseInstallations.c.insertOrUpdatePersistedInstallationEntry(updatedEntry);
                    } finally {
                        if (processLock != null) {
                            processLock.e();
                        }
                    }
                }
                // Listeners fire only when the ID differs between the entry read and the entry
                // written. TextUtils.equals counts two nulls as equal, so that case fires nothing.
                synchronized (this.installations) {
                    if (firebaseInstallations.k.size() != 0) {
                        if (!TextUtils.equals(persistedInstallationEntry.getFirebaseInstallationId(),
                                updatedEntry.getFirebaseInstallationId())) {
                            for (FidListener listener : (HashSet<FidListener>) firebaseInstallations.k) {
                                listener.onFidChanged(updatedEntry.getFirebaseInstallationId());
                            }
                        }
                    }
                }
                // j is set only for registered entries, under the instance monitor that also
                // guards k.
                if (updatedEntry.isRegistered()) {
                    String firebaseInstallationId = updatedEntry.getFirebaseInstallationId();
                    synchronized (this.installations) {
                        firebaseInstallations.updateCacheFid(firebaseInstallationId);
                    }
                }
                // An errored result becomes BAD_CONFIG and a not-generated one an IOException;
                // both go to i. Every other state goes to j(updatedEntry).
                Exception error;
                if (updatedEntry.isErrored()) {
                    error = new FirebaseInstallationsException(FirebaseInstallationsException.Status.BAD_CONFIG);
                } else if (updatedEntry.isNotGenerated()) {
                    error = new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.");
                } else {
                    firebaseInstallations.j(updatedEntry);
                    return;
                }
                firebaseInstallations.i(error);
                return;
            default:
                new FirebaseInstallationsAccess(this.installations).a(this.forceRefresh);
                return;
        }
    }

    public InstallationRefreshTask(FirebaseInstallations firebaseInstallations, boolean forceRefresh, int mode) {
        this.mode = mode;
        this.installations = firebaseInstallations;
        this.forceRefresh = forceRefresh;
    }
}

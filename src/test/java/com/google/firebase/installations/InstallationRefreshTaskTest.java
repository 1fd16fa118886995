/*
 * Builds a FirebaseInstallations through its package-private constructor. It gets a real
 * PersistedInstallation store and a server client subclass that answers createFirebaseInstallation
 * locally. The test seeds the store with an unregistered ID, runs InstallationRefreshTask with
 * arguments false and 0, and checks that the stored entry, a registered listener and the cachedFid
 * field all end up holding the server's ID.
 */
package com.google.firebase.installations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.Lazy;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.local.PersistedInstallationEntry;
import com.google.firebase.installations.remote.FirebaseInstallationServiceClient;
import com.google.firebase.installations.remote.InstallationResponse;
import com.google.firebase.installations.remote.TokenResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** InstallationRefreshTask mode 0 on a served FirebaseInstallations whose server client is faked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallationRefreshTaskTest {

    @Test
    public void modeZeroRegistersUnregisteredEntryAndAnnouncesNewId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A named app, so it does not clash with the default app; initializing the same name twice
        // throws.
        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApiKey("key").setApplicationId("1:1:android:1").setProjectId("test").build(), "refresh-test");
        // The store belongs to this app, and the same instance is passed to the constructor, so
        // the test reads what the task wrote.
        PersistedInstallation store = new PersistedInstallation(app);
        // The starting state is an entry with a local ID that was never registered.
        store.insertOrUpdatePersistedInstallationEntry(PersistedInstallationEntry.INSTANCE.withUnregisteredFid("local-fid"));
        // Registers any ID as "server-fid", as the server may; nothing goes to the network.
        FirebaseInstallationServiceClient server = new FirebaseInstallationServiceClient(context, () -> null) {
            @Override
            public InstallationResponse createFirebaseInstallation(String key, String fid, String project, String appId, String iid) {
                // Answers OK with an ID that differs from the local one, so the asserts can tell
                // whether the server's ID replaced it.
                return InstallationResponse.builder().setFid("server-fid").setRefreshToken("refresh")
                        .setAuthToken(TokenResult.builder().setToken("token").setTokenExpirationTimestamp(3600).build())
                        .setResponseCode(InstallationResponse.ResponseCode.OK).build();
            }
        };
        // The library's own constructor for injected parts (package-private); executors are not used here.
        Constructor<?> constructor = FirebaseInstallations.class.getDeclaredConstructor(ExecutorService.class,
                Executor.class, FirebaseApp.class, FirebaseInstallationServiceClient.class, PersistedInstallation.class,
                Utils.class, Lazy.class, RandomFidGenerator.class);
        // The constructor is not public, so reflection must open it before newInstance.
        constructor.setAccessible(true);
        FirebaseInstallations installations = (FirebaseInstallations) constructor.newInstance(null, null, app, server,
                store, Utils.getInstance(), new Lazy<>(() -> null), new RandomFidGenerator());
        List<String> announced = new ArrayList<>();
        // Collects every ID the instance announces, in order; a second announcement would break
        // the singleton-list assert.
        installations.registerFidListener(announced::add);

        new InstallationRefreshTask(installations, false, 0).run();

        // Read back from the store itself rather than the instance's cache.
        PersistedInstallationEntry saved = store.readPersistedInstallationEntryValue();
        assertTrue(saved.isRegistered());
        assertEquals("server-fid", saved.getFirebaseInstallationId());
        assertEquals(Collections.singletonList("server-fid"), announced);
        // The in-memory cache must agree with the store, or later reads could return the local ID.
        assertEquals("server-fid", ReflectionHelpers.getField(installations, "cachedFid"));
    }
}

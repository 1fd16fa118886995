/*
 * Runs the local videos grid against a MediaStore replaced by an in-memory SQLite provider
 * registered under the "media" authority, so the rows inserted are what the screen's query
 * returns. The tests cover the READ_MEDIA_VIDEO request with code 123, its grant and its refusal,
 * newest-first ordering, the empty view, and a tap opening the player with the file path. The
 * permission result is delivered by calling onRequestPermissionsResult directly after the shadow
 * has granted or denied.
 */
package pridatix.india.independenceday2018.status.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The local videos grid reads the device's videos from MediaStore, here a media provider backed
 * by SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosScreenTest {
    private static final String[] VIDEO = {Manifest.permission.READ_MEDIA_VIDEO};
    private Application app;

    /** The "media" authority: one video table, queried as the app asks. */
    public static class FakeMediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, new with each provider instance, so each
            // test starts with no videos.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: every query reads the one table with the caller's projection,
            // selection and sort order, and no grouping.
            return db.query("video", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the uri; db.insert gives -1 on failure, and that value
            // would then be appended.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before each test under "media", the authority of MediaStore's content URIs,
        // so the app's queries reach this provider.
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("media");
    }

    private void addVideo(String path, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("date_added", dateAdded);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private VideoLocalFiles open() {
        // as the bottom bars start it
        return Robolectric.buildActivity(VideoLocalFiles.class, new Intent(app, VideoLocalFiles.class)).setup().get();
    }

    @Test
    public void asksForThePermissionThenListsVideosNewestFirstAndATapPlaysOne() {
        addVideo("/sdcard/Movies/old.mp4", 100);
        addVideo("/sdcard/Movies/new.mp4", 300);
        // A row with no path, sharing date 200 with mid.mp4, must be left out of the list.
        addVideo(null, 200);
        addVideo("/sdcard/Movies/mid.mp4", 200);
        VideoLocalFiles screen = open();
        // Without the permission, opening the screen requests it and shows the empty view in the
        // meantime.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(VIDEO, request.requestedPermissions);
        assertEquals(View.VISIBLE, screen.emptyLayout.getVisibility());

        shadowOf(app).grantPermissions(VIDEO);
        // The shadow grant makes later permission checks pass, and the callback is invoked
        // directly with the matching code.
        screen.onRequestPermissionsResult(123, VIDEO, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(idleUntil(() -> screen.videoAdapter != null, 10));
        // Sorted by date_added from newest to oldest (300, 200, 100), with the null path dropped.
        assertEquals(Arrays.asList("/sdcard/Movies/new.mp4", "/sdcard/Movies/mid.mp4", "/sdcard/Movies/old.mp4"),
                screen.videoAdapter.videoPaths);
        assertEquals(View.GONE, screen.emptyLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.videoRecycler.getVisibility());

        // The recycler is measured and laid out by hand so that the first view holder exists to be
        // clicked.
        screen.videoRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.videoRecycler.layout(0, 0, 1080, 1920);
        screen.videoRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoFilePlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("/sdcard/Movies/new.mp4", player.getStringExtra("filePath"));
    }

    @Test
    public void noVideosShowsTheEmptyViewAndARefusalShowsItsMessage() {
        shadowOf(app).grantPermissions(VIDEO);
        VideoLocalFiles granted = open();
        // With the permission already granted, no request is made and loading starts at once.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(idleUntil(() -> granted.videoAdapter != null, 10));
        assertEquals(View.VISIBLE, granted.emptyLayout.getVisibility());
        assertEquals(View.GONE, granted.videoRecycler.getVisibility());

        shadowOf(app).denyPermissions(VIDEO);
        VideoLocalFiles refused = open();
        // A denial leaves the adapter unset and the empty view showing, and raises a toast.
        refused.onRequestPermissionsResult(123, VIDEO, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(refused.videoAdapter);
        assertEquals(View.VISIBLE, refused.emptyLayout.getVisibility());
    }
}

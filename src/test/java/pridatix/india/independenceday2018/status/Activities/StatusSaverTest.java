/*
 * Runs the app's status-saving screens end to end under Robolectric, on files written into the
 * test's external storage. setUp registers three providers in turn: StatusDocs serves the statuses
 * folder as documents, Bridge answers the resolver at the external storage authority by forwarding
 * to StatusDocs, and Media plays the media store so saves become real files under
 * DCIM/status_saver. setUp also resets the static ad counters, the cached save folder and
 * FileProvider's static root cache, so one test's state does not carry into the next. Each test
 * writes fixture files with write, opens a screen from home, waits with idleUntil, and then reads
 * the outcome from views, toasts, snackbars, notifications and started intents.
 */
package pridatix.india.independenceday2018.status.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pridatix.india.independenceday2018.status.Adapters.ItemDataViewHolder;
import pridatix.india.independenceday2018.status.Adapters.VideoAdapter;
import pridatix.india.independenceday2018.status.Adapters.WAImageAdapter;
import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.Fragments.WAImagesData;
import pridatix.india.independenceday2018.status.Fragments.WASavedData;
import pridatix.india.independenceday2018.status.Fragments.WAVideosData;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;
import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.ComVIDDataClass;

/**
 * The status saver, run from home's WhatsApp card, over status files served by a
 * documents provider for the folder tree the app asks access to.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {
    /**
     * Authority of the platform's external storage documents provider. Tree and document URIs
     * built with it reach Bridge, which registers under the same name.
     */
    static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Document id of the statuses tree: the volume name, a colon, then the path under that
     * volume's root. A child's id is this id plus a slash and the file name, which is how
     * queryChildDocuments builds ids and what docUri expects.
     */
    static final String TREE_ID = "primary:Android/media/com.whatsapp/WhatsApp/Media/.Statuses";

    Application app;
    /**
     * The statuses folder on the test's external storage, as StatusDocs.dir maps it.
     */
    File statuses;
    /**
     * Where saves are expected to land: DCIM/status_saver under the public directory, which setUp
     * points at the external storage root.
     */
    File saved;

    /** The external storage provider over the statuses folder, as the device's would serve it. */
    public static class StatusDocs extends DocumentsProvider {
        /**
         * Drops the first eight characters of TREE_ID, the "primary:" volume prefix, so the rest
         * becomes a path under the external storage root, e.g. Android/media/.../.Statuses.
         */
        static File dir() {
            return new File(Environment.getExternalStorageDirectory(), TREE_ID.substring(8));
        }

        File file(String id) {
            // The tree id maps to the folder itself. Any other id must be TREE_ID + "/" + name,
            // and substring skips the id plus its slash, so TREE_ID + "/a.jpg" becomes
            // dir()/a.jpg. Precondition: an id shorter than that throws
            // StringIndexOutOfBoundsException.
            return id.equals(TREE_ID) ? dir() : new File(dir(), id.substring(TREE_ID.length() + 1));
        }

        /**
         * Fills one row by column name. MatrixCursor's named add ignores columns the cursor lacks,
         * so a caller's narrower projection still gets correct values in the right places.
         */
        void row(MatrixCursor cursor, String id) {
            File f = file(id);
            String name = f.getName();
            // Directories get the documents directory type. Other files take the type
            // URLConnection guesses from the name's extension, which can be null for a name such
            // as .nomedia. Flags 0 declares no write, delete or rename support.
            cursor.newRow().add("document_id", id).add("_display_name", name).add("_size", f.length())
                    .add("mime_type", f.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : URLConnection.guessContentTypeFromName(name))
                    .add("last_modified", f.lastModified()).add("flags", 0);
        }

        /**
         * A null projection asks for every column, so it is replaced by the full default list that
         * row fills.
         */
        String[] columns(String[] projection) {
            return projection != null ? projection : new String[]{"document_id", "_display_name", "_size", "mime_type", "last_modified", "flags"};
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // An empty cursor with the requested columns; no roots are listed.
            return new MatrixCursor(columns(projection));
        }

        @Override
        public Cursor queryDocument(String id, String[] projection) {
            MatrixCursor cursor = new MatrixCursor(columns(projection));
            // Answers for the tree id itself or for one child id, through file().
            row(cursor, id);
            return cursor;
        }

        @Override
        public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(columns(projection));
            // Lists the folder whatever parentId is. setUp creates the folder, so list() does not
            // return null here. String sort is case-sensitive, so uppercase names come first, e.g.
            // C.MP4 before b.mp4.
            String[] names = dir().list();
            Arrays.sort(names);
            for (String name : names) {
                row(cursor, TREE_ID + "/" + name);
            }
            return cursor;
        }

        @Override
        public boolean isChildDocument(String parentId, String id) {
            // Any id that starts with parentId and a slash counts as a child, which matches how
            // child ids are built. DocumentsProvider calls this to check that a document id inside
            // a tree URI belongs to that tree.
            return id.startsWith(parentId + "/");
        }

        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
            // The caller's mode string, such as "r", is parsed into ParcelFileDescriptor flags
            // before the backing file is opened.
            return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * Robolectric's resolver calls the pre-O query, which DocumentsProvider refuses; this registers
     * in its place and hands each call to the documents provider's own entry.
     */
    public static class Bridge extends ContentProvider {
        /**
         * setUp sets this right after creating the provider. Every call below dereferences it, so
         * it must be set before the resolver is used.
         */
        DocumentsProvider docs;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // DocumentsProvider implements only the Bundle form of query, which routes by URI to
            // queryRoots, queryDocument or queryChildDocuments. The selection, its arguments and
            // the sort order are dropped on the way.
            return docs.query(uri, projection, (Bundle) null, null);
        }

        @Override
        public String getType(Uri uri) {
            // Both getType and openFile go through DocumentsProvider's own handling, which takes
            // the document id out of the URI and ends in StatusDocs's queryDocument or
            // openDocument.
            return docs.getType(uri);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return docs.openFile(uri, mode);
        }

        /**
         * Writes are not served: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /**
     * MediaStore, for the saves: a new row's file is RELATIVE_PATH/DISPLAY_NAME on the external
     * storage root. Only insert and openFile are reached.
     */
    public static class Media extends Bridge {
        /**
         * Maps each inserted row URI to its target file. Ids run 1, 2, 3 in insert order, because
         * each new id is the map's size plus one.
         */
        final Map<Uri, File> rows = new HashMap<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            // The target file is relative_path/_display_name under the external storage root. For
            // example, relative_path DCIM/status_saver and name a.jpg give
            // DCIM/status_saver/a.jpg, the same file as setUp's saved folder plus a.jpg.
            rows.put(row, new File(Environment.getExternalStorageDirectory(),
                    values.getAsString("relative_path") + "/" + values.getAsString("_display_name")));
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The parent folders are made on open rather than on insert, because
            // ParcelFileDescriptor.open can create the file but not its directories.
            rows.get(uri).getParentFile().mkdirs();
            return ParcelFileDescriptor.open(rows.get(uri), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // On a device DCIM lies on the external storage root; Robolectric keeps two roots.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Creating the folder before any query gives queryChildDocuments a directory to list.
        statuses = StatusDocs.dir();
        statuses.mkdirs();
        saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "status_saver");
        // DocumentsProvider's attachInfo refuses a provider unless it is exported, grants URI
        // permissions, and has MANAGE_DOCUMENTS for both read and write. A plain authority would
        // fail, so a full ProviderInfo is passed instead.
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        StatusDocs docs = Robolectric.buildContentProvider(StatusDocs.class).create(info).get();
        // Bridge takes the same authority in StatusDocs's place and gets that StatusDocs instance
        // as its target.
        Robolectric.buildContentProvider(Bridge.class).create(AUTHORITY).get().docs = docs;
        // "media" is the MediaStore authority, so media inserts and opens reach the Media map.
        Robolectric.buildContentProvider(Media.class).create("media");
        // These statics survive between tests in one JVM, so each test starts with no ads counted,
        // no ad time and no cached save folder.
        MainVIDApp.adCounter = 0;
        MainVIDApp.lastAdShownTime = 0;
        ComVIDDataClass.saveDir = null;
        try {
            // FileProvider keeps the roots of the first test that used it.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If reflection fails, the test stops rather than run with stale roots.
            throw new AssertionError(e);
        }
    }

    /**
     * Creates dir if needed and writes name into it. A name ending in lowercase .jpg gets a real 8
     * by 8 JPEG so image decoding can work. Every other name gets the text "data of " plus the
     * name, which the video save test reads back.
     */
    static File write(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (name.endsWith(".jpg")) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(("data of " + name).getBytes());
            }
        }
        return f;
    }

    Uri treeUri() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, TREE_ID);
    }

    /**
     * Acts as if the user picked the folder earlier, by persisting read and write access on the
     * tree. The first test skips this and gets the folder request instead.
     */
    void grant() {
        app.getContentResolver().takePersistableUriPermission(treeUri(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    String docUri(String name) {
        // The URI a child file is expected to be shown or played by: the tree URI plus /document/
        // and the child id, e.g. TREE_ID/a.jpg for a.jpg.
        return DocumentsContract.buildDocumentUriUsingTree(treeUri(), TREE_ID + "/" + name).toString();
    }

    /** What Glide was asked to show in the view. */
    static String shown(ImageView view) {
        // String.valueOf turns a missing tag into "null", so the contains checks fail as
        // assertions instead of throwing. Tests look for the model by substring in the tag's
        // string form.
        return String.valueOf(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    Intent next(Class<?> expected) {
        // Runs pending main-thread work first so posted starts are recorded. Each call then takes
        // one intent off the application's queue, so calls must follow the starts in order.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    AppMainActivity home() {
        // Builds the home activity and runs it through create, start and resume.
        return Robolectric.buildActivity(AppMainActivity.class).setup().get();
    }

    /** Home's WhatsApp card, through the ad gate, starts the status saver. */
    WhatsAppStatus openFromHome() {
        // The card click passes through the ad gate. next waits until the start lands, and the
        // status saver is then built from that exact intent, extras included.
        home().findViewById(R.id.whatsappLL).performClick();
        return Robolectric.buildActivity(WhatsAppStatus.class, next(WhatsAppStatus.class)).setup().get();
    }

    static String titles(List<ModelStatus> items) {
        // Joins the titles in adapter order into a list's toString, e.g. "[b.jpg, c.jpg, d.png]",
        // so a single comparison checks both order and content.
        List<String> titles = new ArrayList<>();
        for (ModelStatus item : items) {
            titles.add(item.getTitleStatus());
        }
        return titles.toString();
    }

    /** The holder of a row once the list has laid it out. */
    static ItemDataViewHolder row(RecyclerView list, int position) {
        // Waits through idleUntil with a bound of 10 until layout binds the position. Holders get
        // recycled, so tests fetch the row again after each change instead of keeping the old one.
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 10));
        return (ItemDataViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * A finger drags the list down from its top and lets go, which sets the spinner refreshing.
     * Robolectric draws no frames, so the spinner's animation never ends to call the refresh
     * listener: it is called here as that end would.
     */
    static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // All events share down time t, and their event times step forward, so the layout sees one
        // continuous gesture. Moves of 25 pixels from y 5 to 400 drag far enough to trigger a
        // refresh, which the isRefreshing check confirms.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 25; y <= 400; y += 25) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
        assertTrue(swipe.isRefreshing());
        // mListener is private with no getter, so reflection reads it. The app's listener, run
        // here, must end the refresh itself for the isRefreshing false check to pass.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    static String snackbar(Activity activity) {
        // Waits until the material snackbar's text view appears among the activity's views, then
        // returns its text.
        assertTrue(idleUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null, 5));
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void withoutAccessItAsksForTheStatusesFolderThenShowsTheTabs() {
        StorageManager storage = app.getSystemService(StorageManager.class);
        // Registers a mounted, primary, emulated volume on the external storage root so the app's
        // StorageManager lookups find one.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        WhatsAppStatus status = openFromHome();

        // With no grant, the first started request must be the tree picker, and its initial URI
        // must point at TREE_ID.
        Intent ask = shadowOf(status).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        Uri initial = ask.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        assertEquals(TREE_ID, DocumentsContract.getDocumentId(initial));
        assertNull(status.viewPager.getAdapter());
        // A refused storage permission keeps the app's data and shows no tabs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("kept", "yes").commit();
        // Both PERMISSIONS entries come back denied. The checks below require the app's data and
        // preferences to stay and no tabs to appear.
        status.onRequestPermissionsResult(1234, WhatsAppStatus.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(app).getString("kept", ""));
        assertNull(status.viewPager.getAdapter());

        // Returning the tree URI as the picker's result is what gives access. The app must then
        // persist it and build the three tabs in the order checked below.
        shadowOf(status).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(treeUri()));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(treeUri(), app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(3, status.tabLayout.getTabCount());
        assertEquals("Image", status.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Video", status.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Saved", status.tabLayout.getTabAt(2).getText().toString());
    }

    @Test
    public void imageTabShowsEmptyViewThenTheImagesAfterPull() throws Exception {
        // .nomedia and the .mp4 files in either letter case stay out of the image list, so the
        // first load is empty.
        write(statuses, ".nomedia");
        write(statuses, "a.mp4");
        write(statuses, "E.MP4");
        grant();
        WAImagesData images = openFromHome().imagesFragment;
        assertTrue(idleUntil(() -> images.adapter != null, 10));
        assertEquals(0, images.adapter.getItemCount());
        assertEquals(View.VISIBLE, images.emptyFolderImage.getVisibility());

        write(statuses, "b.jpg");
        write(statuses, "c.jpg");
        write(statuses, "d.png");
        // A copy of c.jpg in the saved folder marks c.jpg as already saved.
        write(saved, "c.jpg");
        // A refresh installs a new adapter, so waiting for an instance other than this one shows
        // the reload has finished.
        WAImageAdapter before = images.adapter;
        pull(images.swipeRefresh);
        assertTrue(idleUntil(() -> images.adapter != before, 10));
        assertEquals(View.GONE, images.emptyFolderImage.getVisibility());
        // Every file but .nomedia and the .mp4 videos counts as an image.
        assertEquals("[b.jpg, c.jpg, d.png]", titles(images.adapter.statuses));
        // The saved check: c.jpg already has its copy, so only b.jpg offers saving.
        assertEquals(View.VISIBLE, row(images.recyclerView, 0).saveButton.getVisibility());
        assertEquals(View.GONE, row(images.recyclerView, 1).saveButton.getVisibility());

        // The folder emptied: a pull shows the empty view again.
        for (File f : statuses.listFiles()) {
            f.delete();
        }
        pull(images.swipeRefresh);
        assertTrue(idleUntil(() -> images.emptyFolderImage.getVisibility() == View.VISIBLE, 10));
        assertEquals(0, images.adapter.getItemCount());
        assertEquals("No File Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoTabListsTheVideosThenEmptyViewAfterPull() throws Exception {
        write(statuses, ".nomedia");
        write(statuses, "a.jpg");
        File video = write(statuses, "b.mp4");
        File upper = write(statuses, "C.MP4");
        grant();
        WAVideosData videos = openFromHome().videosFragment;
        assertTrue(idleUntil(() -> videos.adapter != null, 10));
        // Uppercase C.MP4 counts as a video and comes before b.mp4, matching the case-sensitive
        // order StatusDocs returns.
        assertEquals("[C.MP4, b.mp4]", titles(videos.adapter.statuses));
        assertEquals(View.GONE, videos.emptyFolderImage.getVisibility());
        assertNotNull(row(videos.recyclerView, 0));

        video.delete();
        upper.delete();
        VideoAdapter before = videos.adapter;
        pull(videos.swipeRefresh);
        assertTrue(idleUntil(() -> videos.adapter != before, 10));
        assertEquals(0, videos.adapter.getItemCount());
        assertEquals(View.VISIBLE, videos.emptyFolderImage.getVisibility());
    }

    @Test
    public void savingAnImageAndAVideoCopiesThemToTheSavedFolder() throws IOException {
        File image = write(statuses, "a.jpg");
        write(statuses, "b.mp4");
        grant();
        WhatsAppStatus status = openFromHome();
        // The two tabs load independently, so the test waits until both have adapters before
        // clicking.
        assertTrue(idleUntil(() -> status.imagesFragment.adapter != null && status.videosFragment.adapter != null, 10));

        ItemDataViewHolder imageRow = row(status.imagesFragment.recyclerView, 0);
        imageRow.saveButton.performClick();
        // The saved copy must match the status file byte for byte, JPEG included.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(saved, "a.jpg").toPath()));
        assertEquals("Saved to DCIM/status_saver", snackbar(status));
        assertEquals(View.GONE, row(status.imagesFragment.recyclerView, 0).saveButton.getVisibility());
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("File Saved to DCIM/status_saver", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent must be immutable.
        assertTrue(note.contentIntent.isImmutable());

        row(status.videosFragment.recyclerView, 0).saveButton.performClick();
        // write gave the video plain text, so its copy can be compared as a string.
        assertEquals("data of b.mp4", new String(Files.readAllBytes(new File(saved, "b.mp4").toPath())));
        assertEquals(View.GONE, row(status.videosFragment.recyclerView, 0).saveButton.getVisibility());
    }

    @Test
    public void tappingAnImageShowsItFullScreenAndAVideoPlaysIt() throws IOException {
        write(statuses, "a.jpg");
        write(statuses, "b.mp4");
        grant();
        WhatsAppStatus status = openFromHome();
        assertTrue(idleUntil(() -> status.imagesFragment.adapter != null && status.videosFragment.adapter != null, 10));

        row(status.imagesFragment.recyclerView, 0).thumbnailView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The trailing comma limits the match to exactly this document URI, so a longer URI that
        // shares the prefix does not pass.
        assertTrue(shown(dialog.findViewById(R.id.img)).contains(docUri("a.jpg") + ","));

        row(status.videosFragment.recyclerView, 0).thumbnailView.performClick();
        // The player receives the document URI as filePath and the bare file name as fileName.
        Intent play = next(VideoFilePlayer.class);
        assertEquals(docUri("b.mp4"), play.getStringExtra("filePath"));
        assertEquals("b.mp4", play.getStringExtra("fileName"));
        assertPlays(play, docUri("b.mp4"));
    }

    /**
     * Builds the player from the intent and checks the URI it gave the VideoView. It then fires
     * the prepared callback by hand with a null MediaPlayer, so the player's listener must start
     * playback without using that argument.
     */
    static void assertPlays(Intent intent, String uri) {
        VideoFilePlayer player = Robolectric.buildActivity(VideoFilePlayer.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(uri, video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void savedTabListsSharesOpensAndDeletesTheSavedFiles() throws IOException {
        File image = write(saved, "s1.jpg");
        File video = write(saved, "s2.mp4");
        grant();
        WhatsAppStatus status = openFromHome();
        // Tab index 2 is Saved, per the order checked in the first test.
        status.tabLayout.getTabAt(2).select();
        WASavedData savedTab = status.savedFragment;
        assertTrue(idleUntil(() -> savedTab.adapter != null, 10));
        assertEquals(2, savedTab.adapter.getItemCount());

        row(savedTab.recyclerView, 0).shareButton.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share uses a FileProvider content URI under the app's authority. Its path is the
        // root name, external, followed by the file's path under the storage root.
        assertEquals("pridatix.india.independenceday2018.status.provider", shared.getAuthority());
        assertEquals("/external/DCIM/status_saver/s1.jpg", shared.getPath());

        row(savedTab.recyclerView, 0).thumbnailView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saved files are shown by their file path, not by a document URI.
        assertTrue(shown(ShadowDialog.getLatestDialog().findViewById(R.id.img)).contains(image.getPath()));
        row(savedTab.recyclerView, 1).thumbnailView.performClick();
        // A saved video plays from a file URI.
        assertPlays(next(VideoFilePlayer.class), Uri.fromFile(video).toString());

        // In the Saved tab the row's save button deletes the file and removes the row.
        row(savedTab.recyclerView, 1).saveButton.performClick();
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(video.exists());
        assertEquals(1, savedTab.adapter.getItemCount());
        // A file already gone from the disk keeps its row.
        image.delete();
        row(savedTab.recyclerView, 0).saveButton.performClick();
        assertEquals("Unable to Delete File", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedTab.adapter.getItemCount());
    }

    @Test
    public void fullImageViewerFromTheDownloadsListShowsAndSharesTheImageThenGoesBack() throws Exception {
        File pic = write(new File(Environment.getExternalStorageDirectory(), "Download/DownloaderFiles"), "pic.jpg");
        // A finished download record, keyed by its id 7, whose completed size equals its content
        // length, both taken from the file written above.
        JSONObject record = new JSONObject().put("id", "7").put("url", "http://127.0.0.1/pic.jpg").put("filePath", pic.getPath())
                .put("createTime", 1).put("completedSize", pic.length()).put("contentLength", pic.length())
                .put("finished", true).put("rangeable", false);
        app.getSharedPreferences("vid_download_records", 0).edit().putString("7", record.toString()).commit();
        // Setting the static records cache to null makes the downloads manager read the record
        // just stored, not a list left by an earlier test.
        Field records = PumpAllVIDData.class.getDeclaredField("records");
        records.setAccessible(true);
        records.set(null, null);
        home().findViewById(R.id.downRL).performClick();
        VideoDownload downloads = Robolectric.buildActivity(VideoDownload.class, next(VideoDownload.class)).setup().get();
        RecyclerView list = downloads.videoFragment.recyclerView;
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 10));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        FullImageViewer viewer = Robolectric.buildActivity(FullImageViewer.class, next(FullImageViewer.class)).setup().get();
        assertTrue(shown(viewer.mainImage).contains(pic.getPath()));
        // Opened from the downloads list, the viewer hides its save option.
        assertEquals(View.GONE, viewer.saveLayout.getVisibility());
        viewer.shareLayout.performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The share goes out as a content URI, and its ClipData carries the same URI.
        assertEquals("/external/Download/DownloaderFiles/pic.jpg", shared.getPath());
        assertEquals(shared, send.getClipData().getItemAt(0).getUri());

        viewer.backButton.performClick();
        assertTrue(viewer.isFinishing());
        // Back finishes only the viewer and leaves the downloads screen open beneath it.
        assertFalse(downloads.isFinishing());
    }

    /** is_backpress_ads 0 closes at once; otherwise Back waits for the app's ad to be dismissed. */
    @Test
    public void backClosesTheStatusSaverThroughTheAdGateWhenAsked() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Preferences the ad gate reads. For the first screen, is_backpress_ads is left unset.
        prefs.edit().putString("main_id_app", "unit").putInt("ad_counting", 1).commit();
        grant();
        WhatsAppStatus direct = openFromHome();
        shadowOf(Looper.getMainLooper()).idle();
        // The count after opening is recorded so that only Back's effect is compared.
        long shown = MainVIDApp.adCounter;
        direct.backButton.performClick();
        assertTrue(direct.isFinishing());
        assertEquals(shown, MainVIDApp.adCounter);

        prefs.edit().putInt("is_backpress_ads", 1).commit();
        WhatsAppStatus gated = openFromHome();
        shadowOf(Looper.getMainLooper()).idle();
        shown = MainVIDApp.adCounter;
        gated.backButton.performClick();
        // With the gate on, Back does not close at once. After the main looper runs, the screen
        // finishes and one more ad has been counted.
        assertFalse(gated.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gated.isFinishing());
        assertEquals(shown + 1, MainVIDApp.adCounter);
    }
}

/*
 * Drives the app's Downloads screen (VideoDownload), the progress screen (VideosProgress), their
 * row menu, bottom bars and the player under Robolectric, using real downloads. setUp clears the
 * download engine's static records and listeners and FileProvider's path cache, then starts a
 * loopback HttpServer. The server answers only requests whose User-Agent starts with okhttp.
 * download() submits a request the way the app does and returns its url, which is the engine's id
 * that info() looks up. rows() lays out the fragment's list so every holder exists, and menuRow,
 * nextStarted and navigate turn taps into the dialog or Intent the asserts inspect. Semaphore
 * gates let a test decide how many 4 KB chunks a slow file has sent.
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

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.Fragments.VideoFrag;
import pridatix.india.independenceday2018.status.Fragments.VideoFrag.DownViewHolder;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataListenerVID;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;
import pridatix.india.independenceday2018.status.R;

/**
 * The downloads and progress screens, their row menu, bottom bars and the player, with files
 * downloaded through the engine from a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    /**
     * 400,000 bytes take 98 chunks of 4096 (97 full and one of 2,688), so a slow file needs 98
     * permits to finish.
     */
    private static final int SLOW_SIZE = 400_000;
    private Application app;
    private HttpServer server;
    /** A "slow" file sends one 4 KB chunk per permit of its gate. */
    private final Map<String, Semaphore> gates = new ConcurrentHashMap<>();
    /**
     * Written by server pool threads and read by the test thread, hence volatile.
     */
    private volatile String lastRange;

    @Before
    public void setUp() throws Exception {
        // The engine's records and listeners are static: start every test without them.
        Field records = PumpAllVIDData.class.getDeclaredField("records");
        records.setAccessible(true);
        records.set(null, null);
        // FileProvider keeps its path mappings in a static cache, so one built for an earlier
        // test's application would otherwise be reused.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Field listeners = DownloadDataListenerVID.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and download() reads the port back; backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        // A cached pool gives each request its own thread, so a slow response blocked on its gate
        // does not hold up other downloads.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        // Frees any handler thread still waiting in tryAcquire, so it ends now instead of after
        // its 60-second timeout.
        gates.values().forEach(gate -> gate.release(1000));
        server.stop(0);
        // Glide is a static singleton; tearing it down keeps request state from crossing into the
        // next test.
        Glide.tearDown();
    }

    private Semaphore gate(String path) {
        // A gate starts with 0 permits, so a slow file sends nothing until the test releases some.
        // serve and the test share the gate through its path key, and whichever asks first creates
        // it.
        return gates.computeIfAbsent(path, key -> new Semaphore(0));
    }

    /** Serves bytes(size) for any name, honouring "Range: bytes=N-"; "slow" names are gated. */
    private void serve(HttpExchange exchange) throws IOException {
        boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
        // A missing header becomes the string "null" here, which fails the prefix check like any
        // non-okhttp client.
        if (!String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).startsWith("okhttp")) {
            // only the engine downloads; thumbnail loads of the url get nothing
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Semaphore gate = gate(exchange.getRequestURI().getPath());
        // Non-slow files are 3000 bytes, which fits in one chunk, so they are never gated.
        byte[] body = bytes(slow ? SLOW_SIZE : 3000);
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Keeps only the digits, so "bytes=12288-" gives 12288; no header means the whole body
        // from 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        if (range != null) {
            // Only resumed requests carry Range, so lastRange shows that a paused download asked
            // to resume rather than restart.
            lastRange = range;
        }
        exchange.getResponseHeaders().add("ETag", "\"v1\"");
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        // A resume from 12288 of 400,000 answers 206 with "bytes 12288-399999/400000" and a length
        // of 387,712.
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < body.length; i += 4096) {
                // Takes one permit per chunk. If none comes within 60 seconds the handler returns,
                // and the response ends short.
                if (slow && !gate.tryAcquire(60, TimeUnit.SECONDS)) {
                    return;
                }
                out.write(body, i, Math.min(4096, body.length - i));
                out.flush();
            }
        } catch (IOException | InterruptedException ignored) {
            // the client paused or cancelled
        }
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // A position-dependent pattern, so a dropped, repeated or misplaced chunk changes the
            // bytes that assertArrayEquals compares.
            data[i] = (byte) (i * 31);
        }
        return data;
    }

    /** Submits as VideoFileQuality.startDownload does; the url is the download's id. */
    private String download(String name) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        PumpAllVIDData.newRequest(url, null, name)
                .setDownloadTaskExecutor(MainVIDApp.getInstance().downloadExecutor)
                .setRetry(3, 2000)
                .submit();
        return url;
    }

    private static DownloadDataInfoVID info(String url) {
        // Null once the engine no longer lists the url, which is how the delete and cancel steps
        // are detected.
        return PumpAllVIDData.getAllVidDownList().stream().filter(info -> info.getId().equals(url)).findFirst().orElse(null);
    }

    private static void awaitFinished(String... urls) {
        // Every url must already be listed by the engine, or info(url) is null and the poll
        // throws.
        assertTrue("downloads finish", idleUntil(() -> Arrays.stream(urls).allMatch(url -> info(url).getFinished()), 30));
    }

    private static File downloadFolder() {
        // Finished files are moved here, and the Downloads screen shows these paths.
        return new File(Environment.getExternalStorageDirectory(), "Download/DownloaderFiles");
    }

    private static List<DownViewHolder> rows(VideoFrag frag) {
        // Lets pending main-thread work such as adapter updates run before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = frag.recyclerView;
        // Without a measure and layout the RecyclerView creates no holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<DownViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions that are not laid out add null, so callers must skip nulls.
            rows.add((DownViewHolder) list.findViewHolderForAdapterPosition(i));
        }
        return rows;
    }

    private static DownViewHolder row(VideoFrag frag, String title) {
        // Returns null while no laid-out row shows this exact title, which polling callers use as
        // "not yet".
        return rows(frag).stream().filter(row -> row != null && row.titleView.getText().toString().equals(title)).findFirst().orElse(null);
    }

    /** Opens the Downloads screen and waits until its finished rows were moved to the user folder. */
    private VideoFrag downloadsList(int count) {
        // Opening the screen starts the move of finished files, so the poll waits until every row
        // points into downloadFolder().
        VideoFrag frag = Robolectric.buildActivity(VideoDownload.class, new Intent(app, VideoDownload.class)).setup().get().videoFragment;
        assertTrue(idleUntil(() -> rows(frag).size() == count && rows(frag).stream().allMatch(row ->
                row != null && row.downloadInfo.getFilePath().startsWith(downloadFolder().getPath())), 15));
        // Drops activities started during setup, so the next tap's Intent is the first one read.
        shadowOf(app).clearNextStartedActivities();
        return frag;
    }

    /** The model of the thumbnail's Glide request, past the error fallback around it. */
    private static String thumbnail(DownViewHolder row) throws ReflectiveOperationException {
        // Glide keeps its request in this view tag. The field "primary" holds the inner request,
        // and its string contains the model the row asked for.
        Object request = row.thumbView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field primary = request.getClass().getDeclaredField("primary");
        primary.setAccessible(true);
        return String.valueOf(primary.get(request));
    }

    private static Dialog menuRow(DownViewHolder holder, int rowId) {
        // Opens the row's options dialog, taps one entry and checks that the menu closed. It
        // returns the latest dialog after idling, which is whatever that entry opened.
        holder.optionsButton.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(rowId).performClick();
        assertFalse(menu.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextStarted(Class<?> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means nothing was started, and the next line then throws NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void downloadsScreenShowsFinishedRowsOrTheEmptyViewAndRefreshesOnANewIntent() {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // The main screen's downloads button must start VideoDownload; its Intent is used to build
        // the screen.
        main.findViewById(R.id.downRL).performClick();
        ActivityController<VideoDownload> screen = Robolectric.buildActivity(VideoDownload.class, nextStarted(VideoDownload.class)).setup();
        VideoFrag frag = screen.get().videoFragment;
        assertTrue(rows(frag).isEmpty());
        // With no downloads, the error layout is the empty view.
        assertEquals(View.VISIBLE, frag.errorLayout.getVisibility());

        String url = download("a.mp4");
        awaitFinished(url);
        assertArrayEquals(bytes(3000), readAll(new File(info(url).getFilePath())));
        // Registers a 65,000 ms duration for both the engine path and the moved path, since the
        // row may read either. 65 s is shown as 01:05.
        for (String path : new String[]{info(url).getFilePath(), new File(downloadFolder(), "a.mp4").getPath()}) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        }
        // A new Intent must make the open screen reload its list and show the new row.
        screen.newIntent(new Intent(app, VideoDownload.class));
        assertTrue(idleUntil(() -> row(frag, "a.mp4") != null && !row(frag, "a.mp4").lengthView.getText().toString().isEmpty(), 15));
        DownViewHolder holder = row(frag, "a.mp4");
        assertEquals("01:05", holder.lengthView.getText().toString());
        assertEquals("Downloaded " + Formatter.formatFileSize(app, 3000), holder.downloadTextView.getText().toString());
        assertNotNull(holder.thumbView.getDrawable());
        assertEquals(View.GONE, holder.progressBar.getVisibility());
        assertEquals(View.GONE, frag.errorLayout.getVisibility());
    }

    @Test
    public void tappingAFinishedRowOpensThePlayerTheImageViewerOrAChooser() {
        // Three kinds by extension: mp4 opens the player, jpg opens the image viewer, and zip
        // opens a chooser.
        awaitFinished(download("a.mp4"), download("b.jpg"), download("c.zip"));
        VideoFrag frag = downloadsList(3);

        row(frag, "a.mp4").itemView.performClick();
        assertEquals(new File(downloadFolder(), "a.mp4").getPath(), nextStarted(VideoFilePlayer.class).getStringExtra("filePath"));
        row(frag, "b.jpg").itemView.performClick();
        assertEquals(new File(downloadFolder(), "b.jpg").getPath(), nextStarted(FullImageViewer.class).getStringExtra("file_uri"));
        row(frag, "c.zip").itemView.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/zip", view.getType());
        // The zip is handed over through a content URI of the app's FileProvider authority, not a
        // file path.
        assertEquals("pridatix.india.independenceday2018.status.provider", view.getData().getAuthority());
    }

    @Test
    public void rowMenuPlaysSharesRenamesShowsAndCopiesThePathAndDeletes() throws Exception {
        String url = download("a.mp4");
        awaitFinished(url);
        VideoFrag frag = downloadsList(1);
        File file = new File(downloadFolder(), "a.mp4");

        // linera1 through linera5 are, in order as tested below: play, share, rename, delete and
        // show path.
        menuRow(row(frag, "a.mp4"), R.id.linera1);
        assertEquals(file.getPath(), nextStarted(VideoFilePlayer.class).getStringExtra("filePath"));

        menuRow(row(frag, "a.mp4"), R.id.linera2);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading the shared URI back through the resolver must give the downloaded bytes.
        assertArrayEquals(bytes(3000), app.getContentResolver().openInputStream(stream).readAllBytes());

        AlertDialog path = (AlertDialog) menuRow(row(frag, "a.mp4"), R.id.linera5);
        assertEquals(file.getPath(), ((TextView) path.findViewById(android.R.id.message)).getText().toString());
        // The negative button of the path dialog copies the path to the clipboard.
        path.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) frag.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(file.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Path Copy", ShadowToast.getTextOfLatestToast());

        // The name of another file in the folder is not taken over that file.
        File other = new File(downloadFolder(), "other.mp4");
        // The other file is in the same folder, so renaming a.mp4 to "other" would overwrite it.
        Files.write(other.toPath(), "other".getBytes());
        Dialog rename = menuRow(row(frag, "a.mp4"), R.id.linera3);
        EditText title = rename.findViewById(R.id.edtTitle);
        title.setText("other");
        rename.findViewById(R.id.txtSubMit).performClick();
        assertEquals("other", new String(Files.readAllBytes(other.toPath())));
        assertArrayEquals(bytes(3000), readAll(file));

        rename = menuRow(row(frag, "a.mp4"), R.id.linera3);
        title = rename.findViewById(R.id.edtTitle);
        // The rename field shows the name without its extension.
        assertEquals("a", title.getText().toString());
        // Pairs of typed name and expected toast; after each, the dialog stays open and the file
        // keeps its name.
        String[][] refused = {{"   ", "File name can not be empty"}, {"?*/", "File name is not valid"}};
        for (String[] name : refused) {
            title.setText(name[0]);
            rename.findViewById(R.id.txtSubMit).performClick();
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
            assertTrue(rename.isShowing());
            assertTrue(file.isFile());
        }
        // ":" becomes a space and the extension is kept, giving "my trip.mp4".
        title.setText("my:trip");
        rename.findViewById(R.id.txtSubMit).performClick();
        File renamed = new File(downloadFolder(), "my trip.mp4");
        assertTrue(renamed.isFile());
        assertFalse(file.exists());
        assertFalse(rename.isShowing());
        assertNotNull(row(frag, "my trip.mp4"));
        // The engine's record follows the rename, so later actions use the new path.
        assertEquals(renamed.getPath(), info(url).getFilePath());

        AlertDialog confirm = (AlertDialog) menuRow(row(frag, "my trip.mp4"), R.id.linera4);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(renamed.exists());
        // Delete removes the file and the engine record, and the list falls back to the empty
        // view.
        assertNull(info(url));
        assertTrue(rows(frag).isEmpty());
        assertEquals(View.VISIBLE, frag.errorLayout.getVisibility());
    }

    @Test
    public void progressScreenShowsLiveRowsPausesResumesCancelsAndHandsOverAFinishedOne() {
        String url = download("slow.mp4");
        String other = download("slow2.mp4");
        // An empty from_ is passed as the bottom-bar table does for this screen.
        Intent intent = new Intent(app, VideosProgress.class).putExtra("from_", "");
        VideoFrag frag = Robolectric.buildActivity(VideosProgress.class, intent).setup().get().videoFragment;
        // 30 chunks are 122,880 of 400,000 bytes, about 30.7%, so the bar reaches at least 30 once
        // they arrive.
        gate("/slow.mp4").release(30);
        assertTrue(idleUntil(() -> row(frag, "slow.mp4") != null && row(frag, "slow.mp4").progressBar.getProgress() >= 30, 20));
        DownViewHolder holder = row(frag, "slow.mp4");
        int first = holder.progressBar.getProgress();
        // 30 more chunks make 60, about 61%, so progress must grow past the first reading.
        gate("/slow.mp4").release(30);
        assertTrue("live progress and speed", idleUntil(() -> holder.progressBar.getProgress() > first
                && holder.speedView.getText().toString().endsWith("/s"), 20));
        // The total shown is the full size, formatted as the app does.
        assertTrue(holder.downloadTextView.getText().toString().endsWith(" / " + Formatter.formatFileSize(app, SLOW_SIZE)));

        holder.playPauseButton.performClick();
        assertTrue(idleUntil(() -> info(url).getStatus() == DownloadDataInfoVID.Status.PAUSED
                && "Paused".equals(holder.speedView.getText().toString()), 10));
        // The gate still holds the rest, so a paused download cannot have all 400,000 bytes.
        assertTrue(info(url).getComSize() < SLOW_SIZE);

        // Cancelling asks for confirmation; the positive button confirms it, and the record and
        // row must go.
        row(frag, "slow2.mp4").closeButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> info(other) == null && row(frag, "slow2.mp4") == null, 10));

        holder.playPauseButton.performClick();
        // Resumes and releases more permits than the remaining chunks need, so the download can
        // finish.
        gate("/slow.mp4").release(1000);
        assertTrue("the finished row leaves", idleUntil(() -> rows(frag).isEmpty(), 30));
        // Shows that the resume asked for a byte range instead of starting over.
        assertTrue(lastRange.startsWith("bytes="));
        File moved = new File(downloadFolder(), "slow.mp4");
        // A finished download leaves the list and is announced in a bottom sheet whose Play opens
        // the player.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog, 10));
        assertArrayEquals(bytes(SLOW_SIZE), readAll(moved));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView play = sheet.findViewById(R.id.txtPlay);
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertFalse(sheet.isShowing());
        assertEquals(moved.getPath(), nextStarted(VideoFilePlayer.class).getStringExtra("filePath"));
    }

    @Test
    public void eachScreenListsOnlyItsKindOfDownload() {
        String done = download("a.mp4");
        String running = download("slow.mp4");
        awaitFinished(done);
        assertTrue(idleUntil(() -> info(running).getStatus() == DownloadDataInfoVID.Status.RUNNING, 10));
        // Paused, so its state cannot change while the two screens load.
        PumpAllVIDData.pauseVid(running);
        assertTrue(idleUntil(() -> info(running).getStatus() == DownloadDataInfoVID.Status.PAUSED, 10));

        VideoFrag progress = Robolectric.buildActivity(VideosProgress.class, new Intent(app, VideosProgress.class)).setup().get().videoFragment;
        // Only the paused download is listed on the progress screen, and only the finished one on
        // the Downloads screen.
        assertEquals(1, rows(progress).size());
        assertNotNull(row(progress, "slow.mp4"));
        assertNotNull(row(downloadsList(1), "a.mp4"));
    }

    @Test
    public void playerPlaysTheFileAndBackAfterAPlayBringsTheRatingPrompt() {
        awaitFinished(download("a.mp4"));
        VideoFrag frag = downloadsList(1);
        File file = new File(downloadFolder(), "a.mp4");
        // One run without playback and one with it; the rating prompt must appear only after a
        // play.
        for (boolean played : new boolean[]{false, true}) {
            row(frag, "a.mp4").itemView.performClick();
            Intent request = nextStarted(VideoFilePlayer.class);
            VideoFilePlayer player = Robolectric.buildActivity(VideoFilePlayer.class, request).setup().get();
            assertEquals("a.mp4", player.nameView.getText().toString());
            assertEquals(Uri.fromFile(file).toString(), shadowOf(player.videoView).getVideoURIString());
            if (played) {
                // Simulates the video becoming ready, which starts playback.
                shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
                assertTrue(player.videoView.isPlaying());
            }
            Dialog before = ShadowDialog.getLatestDialog();
            player.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isFinishing());
            // The player's result on Back is RESULT_OK only after it played, and the list screen
            // reacts to that result.
            assertEquals(played ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
            shadowOf(frag.getActivity()).receiveResult(request, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            Dialog after = ShadowDialog.getLatestDialog();
            // The prompt is a new dialog holding rateStars; without playback the latest dialog
            // must be unchanged or lack it.
            assertEquals(played, after != before && after.findViewById(R.id.rateStars) != null);
        }
    }

    @Test
    public void rowsStayRightWhenTheListViewIsCreatedAgainOrAHolderShowsAnotherDownload() throws Exception {
        String a = download("a.mp4");
        String b = download("b.mp4");
        String slow = download("slow.mp4");
        String slow2 = download("slow2.mp4");
        awaitFinished(a, b);
        // a.mp4 is 65,000 ms (01:05) and b.mp4 is 5,000 ms (00:05), registered on both paths, so a
        // row showing the wrong file's length is caught.
        for (String path : new String[]{info(a).getFilePath(), new File(downloadFolder(), "a.mp4").getPath()}) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        }
        for (String path : new String[]{info(b).getFilePath(), new File(downloadFolder(), "b.mp4").getPath()}) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        }
        VideoFrag frag = downloadsList(2);
        FragmentManager fragments = frag.getParentFragmentManager();
        // Detach and attach rebuild the fragment's view, and its rows must be filled again.
        fragments.beginTransaction().detach(frag).commitNow();
        fragments.beginTransaction().attach(frag).commitNow();
        assertTrue(idleUntil(() -> row(frag, "a.mp4") != null && "01:05".equals(row(frag, "a.mp4").lengthView.getText().toString()), 15));
        DownViewHolder holder = row(frag, "a.mp4");
        // Rebinding a's holder to b's position must replace the length, even though a's lookup may
        // still be running.
        frag.adapter.onBindViewHolder(holder, rows(frag).indexOf(row(frag, "b.mp4")));
        assertTrue(idleUntil(() -> "00:05".equals(holder.lengthView.getText().toString()), 15));

        VideoFrag progress = Robolectric.buildActivity(VideosProgress.class, new Intent(app, VideosProgress.class)).setup().get().videoFragment;
        assertTrue(idleUntil(() -> row(progress, "slow.mp4") != null && row(progress, "slow2.mp4") != null, 15));
        DownViewHolder live = row(progress, "slow.mp4");
        // The model contains the url followed by a comma, so slow.mp4 and slow2.mp4 are told apart
        // exactly.
        assertTrue(thumbnail(live).contains(slow + ","));
        progress.adapter.onBindViewHolder(live, rows(progress).indexOf(row(progress, "slow2.mp4")));
        assertTrue(thumbnail(live).contains(slow2 + ","));
    }

    @Test
    public void anAdEndingAfterTheDownloadsScreenClosedOpensNothing() {
        // An ad unit id and zeroed counters let an interstitial load for this screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("main_id_app", "unit").commit();
        MainVIDApp.adCounter = 0;
        MainVIDApp.lastAdShownTime = 0;
        awaitFinished(download("b.jpg"));
        ActivityController<VideoDownload> screen = Robolectric.buildActivity(VideoDownload.class, new Intent(app, VideoDownload.class)).setup();
        VideoFrag frag = screen.get().videoFragment;
        assertTrue(idleUntil(() -> row(frag, "b.jpg") != null && MainVIDApp.getInstance().interstitialAd != null, 15));
        shadowOf(app).clearNextStartedActivities();
        row(frag, "b.jpg").itemView.performClick();
        // The screen is destroyed after the tap, before any ad finishes.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing may be started for a screen that is gone.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** One bottom-bar tap or Back; returns the one screen it started, or null. */
    private Intent navigate(Class<? extends Activity> screen, String from, int ads, int viewId, boolean[] finishing) {
        // Sets both ad preferences to the same 0 or 1, so each case runs with the ad gate both off
        // and on.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("bottom_show_ads", ads).putInt("is_backpress_ads", ads).commit();
        Intent intent = new Intent(app, screen);
        if (from != null) {
            intent.putExtra("from_", from);
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // A viewId of 0 stands for Back in the case table.
        if (viewId == 0) {
            activity.onBackPressed();
        } else {
            activity.findViewById(viewId).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // A second started activity would mean the tap started two screens.
        assertNull("a single start", shadowOf(app).getNextStartedActivity());
        finishing[0] = activity.isFinishing();
        return next;
    }

    @Test
    public void bottomBarsAndBackGoWhereFromSaysDirectlyOrThroughTheAdGate() {
        // Each row of the table is: screen, from_ value, view (0 is Back), expected target (null
        // for none), and whether the screen finishes.
        Class<?> main = AppMainActivity.class;
        // screen, from_, view (0 is Back), target (null: none), the screen finishes
        Object[][] cases = {
                {VideoDownload.class, "", R.id.homeRL, main, true},
                {VideoDownload.class, "browser", R.id.homeRL, main, true},
                {VideoDownload.class, "dash", R.id.homeRL, null, true},
                {VideoDownload.class, "", R.id.browseRL, WebBrowser.class, true},
                {VideoDownload.class, "browser", R.id.browseRL, null, true},
                {VideoDownload.class, "browser", R.id.progressRl, VideosProgress.class, true},
                {VideoDownload.class, "", R.id.cardLocalVideo, VideoLocalFiles.class, false},
                {VideoDownload.class, "", R.id.downRL, null, false},
                {VideoDownload.class, null, 0, main, true},
                {VideoDownload.class, "dash", 0, null, true},
                {VideosProgress.class, "", R.id.homeRL, main, true},
                {VideosProgress.class, "browser", R.id.homeRL, main, true},
                {VideosProgress.class, "dash", R.id.homeRL, null, true},
                {VideosProgress.class, "", R.id.browseRL, WebBrowser.class, true},
                {VideosProgress.class, "browser", R.id.browseRL, null, true},
                {VideosProgress.class, "dash", R.id.downloadRl, VideoDownload.class, true},
                {VideosProgress.class, "", R.id.cardLocalVideo, VideoLocalFiles.class, false},
                {VideosProgress.class, "", R.id.downRL, null, false},
                {VideosProgress.class, "", 0, main, true},
                {VideosProgress.class, "browser", 0, null, true},
        };
        // Both ad settings must lead to the same target and finishing state.
        for (int ads = 0; ads <= 1; ads++) {
            for (Object[] c : cases) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) c[0];
                String label = screen.getSimpleName() + " from " + c[1] + " view " + c[2] + " ads " + ads;
                boolean[] finishing = new boolean[1];
                Intent next = navigate(screen, (String) c[1], ads, (Integer) c[2], finishing);
                assertEquals(label, c[3] == null ? null : ((Class<?>) c[3]).getName(),
                        next == null ? null : next.getComponent().getClassName());
                assertEquals(label, c[4], finishing[0]);
                // Moving between the two download screens must forward the same from_ value.
                if (c[3] == VideosProgress.class || c[3] == VideoDownload.class) {
                    assertEquals(label, c[1], next.getStringExtra("from_"));
                }
            }
        }
    }

    private static byte[] readAll(File file) {
        // An IOException becomes an AssertionError, so a missing file fails the test with its
        // cause, and callers need no throws clause.
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

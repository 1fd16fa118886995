/*
 * Tests the download engine end to end. Links are queued through PumpAllVIDData and run on the
 * app's download executor. They are fetched from an in-process HTTP server whose handler serves
 * one fixed 32 KB block and logs each request. A listener stores every progress report as an
 * event, and helpers read those events back as status sequences, running the main looper until a
 * status shows. Each test gets its own server, listener and gate, and setUp clears the engine's
 * in-memory records before anything is queued.
 */
package pridatix.india.independenceday2018.status.Managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID.Status;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataListenerVID;
import pridatix.india.independenceday2018.status.Managers.Utils.VIDUtil;

/**
 * The download engine's jobs as the app queues them (newRequest ... on MainVIDApp's executor),
 * against a server on the loopback address. Query flags of a link: slow waits 40 ms after each KB,
 * hold stops after 2 KB until the gate opens, noranges serves no ETag and ignores Range, drop=N
 * cuts the first N answers in the middle, cd=name sends that name in Content-Disposition.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    /**
     * Every path serves these same bytes, so a finished file can be compared with them whatever
     * the link was.
     */
    private static final byte[] DATA = new byte[32 * 1024];

    static {
        // A fixed seed gives the same content on every run.
        new Random(5).nextBytes(DATA);
    }

    private HttpServer server;
    private ExecutorService serverThreads;
    /**
     * Origin of the server; links are built by appending a path and the query flags.
     */
    private String base;
    /**
     * Path, Range and "Cookie Referer" of each request the server got, in order.
     */
    private final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * What the listener saw, on the main thread, in order.
     */
    private final List<DownloadDataInfoVID> events = new ArrayList<>();
    private DownloadDataListenerVID listener;
    /**
     * Opened once, by a test or by tearDown. A handler on a hold link blocks on it after its
     * second KB. After countDown every later await returns at once, so resumed hold links run
     * through.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Handler threads come from this pool, so tearDown can interrupt any that are still
        // writing.
        serverThreads = Executors.newCachedThreadPool();
        // Port 0 lets the system pick a free port, which is read back below into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A link with no query gives null here, so it is mapped to an empty string before the
            // contains and startsWith checks.
            String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
            String range = exchange.getRequestHeaders().getFirst("Range");
            // The request is logged before any answer, so the log also counts requests that are
            // later cut, refused with 404 or held. String.valueOf and the string concatenation
            // turn a missing header into the text null, which is what the tests compare against.
            requests.add(new String[]{path, String.valueOf(range),
                    exchange.getRequestHeaders().getFirst("Cookie") + " " + exchange.getRequestHeaders().getFirst("Referer")});
            try {
                // A 404 with length -1 sends no body, and the finally below still closes the
                // exchange.
                if (path.equals("/missing")) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                // Without ETag and Accept-Ranges, and with the Range header ignored below, a
                // resumed request gets the whole body from byte 0 with status 200.
                boolean ranges = !query.contains("noranges");
                if (ranges) {
                    exchange.getResponseHeaders().add("ETag", "\"v1\"");
                    exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
                }
                if (query.startsWith("cd=")) {
                    exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + query.substring(3) + "\"");
                }
                int start = 0;
                if (ranges && range != null) {
                    // The header has the form bytes=START-. Cutting the six-character prefix and
                    // the trailing dash leaves START, so bytes=12288- gives 12288 and a 206 body
                    // of 32768 - 12288 = 20480 bytes.
                    start = Integer.parseInt(range.substring(6, range.length() - 1));
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (DATA.length - 1) + "/" + DATA.length);
                    exchange.sendResponseHeaders(206, DATA.length - start);
                } else {
                    exchange.sendResponseHeaders(200, DATA.length);
                }
                // The request was logged above, so the count includes this one. With drop=2 the
                // first and second requests are cut and the third is served whole.
                boolean drop = query.startsWith("drop=") && sent(path, 1).size() <= Integer.parseInt(query.substring(5));
                OutputStream body = exchange.getResponseBody();
                // The body goes out in 1 KB chunks, each flushed, so the client sees progress
                // between them. With slow, the 32 chunks of a full answer take about 1.3 s.
                for (int i = start; i < DATA.length; i += 1024) {
                    // A dropped answer throws as soon as a chunk would start at or past 16 KB,
                    // before writing it. The declared length has already been sent, so the client
                    // gets a short body, and a resumed request that starts past that mark gets no
                    // bytes at all.
                    if (drop && i >= DATA.length / 2) {
                        throw new IOException("connection dropped");
                    }
                    body.write(DATA, i, Math.min(1024, DATA.length - i));
                    body.flush();
                    Thread.sleep(query.contains("slow") ? 40 : 0);
                    // i == 1024 is the second chunk, so a hold link stops with 2 KB sent, in the
                    // middle of the body; the await gives up after 20 s.
                    if (query.contains("hold") && i == 1024) {
                        gate.await(20, TimeUnit.SECONDS);
                    }
                }
            } catch (IOException | InterruptedException | RuntimeException e) {
                // The client went away or the answer is cut: closing ends the connection.
            } finally {
                // Closing in finally ends every exchange, including the 404 early return and a cut
                // answer, whose client then sees the body end early.
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // This runs before the listener is made, so the engine loads its records anew before this
        // test queues anything.
        restartEngine();
        // The listener is built around a bare Fragment; each onSerProgress call appends the
        // current getDownloadInfo() to events.
        listener = new DownloadDataListenerVID(new Fragment()) {
            @Override
            public void onSerProgress(int progress) {
                events.add(getDownloadInfo());
            }
        };
        listener.enable();
    }

    @After
    public void tearDown() {
        // The gate opens first, so a handler held on it returns before stop(0). shutdownNow then
        // interrupts any handler thread that is still sleeping or writing.
        gate.countDown();
        listener.disable();
        server.stop(0);
        serverThreads.shutdownNow();
    }

    /**
     * What a new process sees: the engine's records are read again from its store.
     */
    private static void restartEngine() throws Exception {
        // records is private and static, so setAccessible opens it and the null target stands for
        // no instance.
        Field records = PumpAllVIDData.class.getDeclaredField("records");
        records.setAccessible(true);
        records.set(null, null);
    }

    /**
     * Queues a link as VideoFileQuality.startDownload does, with a short retry delay.
     */
    private void queue(String url, String fileName, int retryCount) {
        // Every link carries the same Referer and cookie, so column 2 of sent reads session=1
        // followed by base/page for each of its requests. The retry count bounds the tries: with
        // 1, a link whose first two answers are cut is asked for twice and then fails.
        PumpAllVIDData.newRequest(url, null, fileName)
                .setHeaders(Collections.singletonMap("Referer", base + "/page"))
                .setCookie("session=1")
                .setDownloadTaskExecutor(MainVIDApp.getInstance().downloadExecutor)
                .setRetry(retryCount, 50)
                .submit();
    }

    /**
     * Looks a download up by id in the engine's list; the tests use the URL as the id. Returns
     * null when no record has it, as after a delete.
     */
    private static DownloadDataInfoVID find(String id) {
        for (DownloadDataInfoVID info : PumpAllVIDData.getAllVidDownList()) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Gives one download's status sequence with consecutive repeats merged. WAIT, then RUNNING
     * reported ten times, then FINISHED gives WAIT, RUNNING, FINISHED. A status that comes back
     * later, such as WAIT after PAUSED, is listed again.
     */
    private List<Status> statuses(String id) {
        List<Status> list = new ArrayList<>();
        for (DownloadDataInfoVID info : events) {
            if (info.getId().equals(id) && (list.isEmpty() || list.get(list.size() - 1) != info.getStatus())) {
                list.add(info.getStatus());
            }
        }
        return list;
    }

    /**
     * Returns the newest event for the id by scanning from the end, or null before that id has any
     * event.
     */
    private DownloadDataInfoVID last(String id) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getId().equals(id)) {
                return events.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the index of the first event with that id and status, or -1 if there is none;
     * indexes order events across different downloads.
     */
    private int firstIndex(String id, Status status) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getId().equals(id) && events.get(i).getStatus() == status) {
                return i;
            }
        }
        return -1;
    }

    private void awaitStatus(String id, Status status) {
        // Goes by the latest reported event, not by the record find returns. On timeout, the
        // message shows the id and its status sequence so far.
        boolean reached = idleUntil(() -> last(id) != null && last(id).getStatus() == status, 20);
        assertTrue(id + " " + statuses(id), reached);
    }

    /**
     * Running with some bytes in its part file.
     */
    private void awaitBytes(String id) {
        // Tests use this before pausing, so the pause lands in the middle of the body.
        boolean reached = idleUntil(() -> last(id) != null && last(id).getStatus() == Status.RUNNING && last(id).getComSize() > 0, 20);
        assertTrue(id + " " + statuses(id), reached);
    }

    /**
     * One column (1 Range, 2 headers) of the requests for a path.
     */
    private List<String> sent(String path, int column) {
        // Values come in request order; a missing Range header appears as the text null.
        List<String> list = new ArrayList<>();
        // Iterating a synchronizedList needs its lock held, because server threads may add
        // requests at the same time.
        synchronized (requests) {
            for (String[] request : requests) {
                if (request[0].equals(path)) {
                    list.add(request[column]);
                }
            }
        }
        return list;
    }

    /**
     * A finished download must match DATA byte for byte and leave behind no directory from
     * VIDUtil.getFTempFile.
     */
    private static void assertServedBytes(DownloadDataInfoVID info) throws IOException {
        assertTrue(info.getFinished());
        assertArrayEquals(DATA, Files.readAllBytes(new File(info.getFilePath()).toPath()));
        assertFalse(VIDUtil.getFTempFile(info.getFilePath()).exists());
    }

    private static File partFile(String filePath) {
        // The file sits inside the temp directory for that path and is named after the target plus
        // -0; for example r.mp4 gives r.mp4-0.
        return new File(VIDUtil.getFTempFile(filePath), new File(filePath).getName() + "-0");
    }

    @Test
    public void twoQueuedLinksAreListedAtOnceReportProgressAndAThirdWaitsForAFreeSlot() throws Exception {
        String a = base + "/a.mp4?slow";
        String b = base + "/b.mp4?slow";
        String c = base + "/c.mp4";
        queue(a, "a.mp4", 3);
        queue(b, "b.mp4", 3);
        // Both records exist straight after submit, before the server has answered anything.
        assertNotNull(find(a));
        assertNotNull(find(b));
        queue(c, "c.mp4", 3);

        awaitBytes(a);
        awaitBytes(b);
        // While a and b run with bytes, c is expected to still be in WAIT.
        assertEquals(Status.WAIT, find(c).getStatus());
        awaitStatus(a, Status.FINISHED);
        awaitStatus(b, Status.FINISHED);
        awaitStatus(c, Status.FINISHED);

        for (String id : List.of(a, b, c)) {
            assertEquals(List.of(Status.WAIT, Status.RUNNING, Status.FINISHED), statuses(id));
        }
        int progress = -1;
        Set<String> speeds = new HashSet<>();
        // RUNNING progress must never drop and peaks at 99, while the final event reports 100. The
        // speeds are collected to show they change during the slow download's roughly 1.3 s.
        for (DownloadDataInfoVID info : events) {
            if (info.getId().equals(a) && info.getStatus() == Status.RUNNING) {
                assertTrue(info.getProgress() >= progress);
                progress = info.getProgress();
                speeds.add(info.getSpeed());
            }
        }
        assertEquals(99, progress);
        assertTrue("speed changes once a second: " + speeds, speeds.size() > 1);
        assertEquals(100, last(a).getProgress());
        // The third starts only after one of the first two ended.
        assertTrue(firstIndex(c, Status.RUNNING) > Math.min(firstIndex(a, Status.FINISHED), firstIndex(b, Status.FINISHED)));
        for (String id : List.of(a, b, c)) {
            DownloadDataInfoVID info = find(id);
            assertServedBytes(info);
            // Each file lands in the directory that VIDUtil.getCacheFilePath gives for the app.
            assertEquals(VIDUtil.getCacheFilePath(RuntimeEnvironment.getApplication()), new File(info.getFilePath()).getParent());
        }
    }

    @Test
    public void pausedDownloadGoesOnFromItsPartFileWhenRangesAreAllowedElseStartsAgain() throws Exception {
        // Both links hold at 2 KB, so each is paused in the middle of its body; plain has no ETag
        // and ignores Range.
        String ranged = base + "/r.mp4?hold";
        String plain = base + "/n.mp4?hold&noranges";
        queue(ranged, "r.mp4", 3);
        queue(plain, "n.mp4", 3);
        awaitBytes(ranged);
        awaitBytes(plain);
        // A third waits for a slot: paused there, it ends at once and its queued run never starts.
        String waiting = base + "/w.mp4";
        queue(waiting, "w.mp4", 3);
        PumpAllVIDData.pauseVid(waiting);
        awaitStatus(waiting, Status.PAUSED);
        PumpAllVIDData.pauseVid(ranged);
        PumpAllVIDData.pauseVid(plain);
        awaitStatus(ranged, Status.PAUSED);
        awaitStatus(plain, Status.PAUSED);
        // had is what the ranged part file kept, between 1 and 32767 bytes, and the final file
        // must not exist yet.
        long had = partFile(find(ranged).getFilePath()).length();
        assertTrue(had > 0 && had < DATA.length);
        assertFalse(new File(find(ranged).getFilePath()).exists());

        // Opening the gate before resuming keeps the resumed hold requests from stalling at 2 KB.
        gate.countDown();
        PumpAllVIDData.resumeVid(ranged);
        PumpAllVIDData.resumeVid(plain);
        PumpAllVIDData.resumeVid(waiting);
        awaitStatus(ranged, Status.FINISHED);
        awaitStatus(plain, Status.FINISHED);
        awaitStatus(waiting, Status.FINISHED);
        assertEquals(List.of(Status.WAIT, Status.PAUSING, Status.PAUSED, Status.WAIT, Status.RUNNING, Status.FINISHED), statuses(waiting));
        assertEquals(1, sent("/w.mp4", 1).size());
        assertEquals(List.of(Status.WAIT, Status.RUNNING, Status.PAUSING, Status.PAUSED, Status.WAIT, Status.RUNNING, Status.FINISHED), statuses(ranged));
        // The ranged link resumes with bytes=had-, for example bytes=2048- for a 2 KB part. The
        // plain link asks from the start both times and still finishes with the full bytes.
        assertEquals(List.of("null", "bytes=" + had + "-"), sent("/r.mp4", 1));
        assertEquals(List.of("null", "null"), sent("/n.mp4", 1));
        assertServedBytes(find(ranged));
        assertServedBytes(find(plain));
    }

    @Test
    public void deleteRemovesRecordPartFilesAndFileOfARunningAndAFinishedDownload() throws Exception {
        String done = base + "/done.mp4";
        String running = base + "/running.mp4?hold";
        queue(done, "done.mp4", 3);
        queue(running, "running.mp4", 3);
        awaitStatus(done, Status.FINISHED);
        awaitBytes(running);
        File doneFile = new File(find(done).getFilePath());
        File runningFile = new File(find(running).getFilePath());
        assertTrue(doneFile.exists());
        assertTrue(partFile(runningFile.getPath()).exists());

        PumpAllVIDData.delVidById(running);
        PumpAllVIDData.delVidById(done);
        assertNull(find(running));
        assertNull(find(done));
        // Let the cancelled run unwind.
        idleUntil(() -> false, 1);
        assertFalse(doneFile.exists());
        assertFalse(runningFile.exists());
        // The whole temp directory of the running download goes, not only its part file.
        assertFalse(VIDUtil.getFTempFile(runningFile.getPath()).exists());
        // Records read back from the store still lack both downloads, so delete also changed what
        // was stored.
        restartEngine();
        assertNull(find(running));
        assertNull(find(done));
    }

    @Test
    public void notFoundFailsAndADroppedConnectionIsRetriedToTheRightFile() throws Exception {
        String missing = base + "/missing";
        String dropped = base + "/dropped.mp4?drop=2";
        queue(missing, "missing.mp4", 3);
        queue(dropped, "dropped.mp4", 3);
        awaitStatus(missing, Status.FAILED);
        awaitStatus(dropped, Status.FINISHED);

        assertEquals(List.of(Status.WAIT, Status.RUNNING, Status.FAILED), statuses(missing));
        assertEquals(List.of("null"), sent("/missing", 1));
        assertFalse(new File(find(missing).getFilePath()).exists());
        assertEquals(List.of(Status.WAIT, Status.RUNNING, Status.FINISHED), statuses(dropped));
        List<String> tries = sent("/dropped.mp4", 1);
        // Two cut answers plus a full third: the later two carry a Range, so each retry asks only
        // for what the part file lacks.
        assertEquals(3, tries.size());
        assertTrue(tries.toString(), tries.get(1).startsWith("bytes=") && tries.get(2).startsWith("bytes="));
        assertServedBytes(find(dropped));
    }

    @Test
    public void retryCountBoundsTheTriesAfterDroppedConnections() throws Exception {
        String dropped = base + "/twice.mp4?drop=2";
        // Only one retry is allowed, and drop=2 cuts both answers, so two requests are made before
        // FAILED.
        queue(dropped, "twice.mp4", 1);
        awaitStatus(dropped, Status.FAILED);
        assertEquals(List.of(Status.WAIT, Status.RUNNING, Status.FAILED), statuses(dropped));
        assertEquals(2, sent("/twice.mp4", 1).size());
    }

    @Test
    public void afterARestartFinishedAndUnfinishedDownloadsAreListedAndResume() throws Exception {
        String done = base + "/kept.mp4";
        String paused = base + "/half.mp4?hold";
        queue(done, "kept.mp4", 3);
        queue(paused, "half.mp4", 3);
        awaitStatus(done, Status.FINISHED);
        awaitBytes(paused);
        PumpAllVIDData.pauseVid(paused);
        awaitStatus(paused, Status.PAUSED);
        long had = partFile(find(paused).getFilePath()).length();
        gate.countDown();
        // The screen moves a finished file and records where it went.
        File moved = new File(new File(find(done).getFilePath()).getParent(), "moved.mp4");
        assertTrue(new File(find(done).getFilePath()).renameTo(moved));
        find(done).updateFilePath(moved.getPath());

        restartEngine();
        DownloadDataInfoVID finished = find(done);
        assertEquals(Status.FINISHED, finished.getStatus());
        assertEquals(moved.getPath(), finished.getFilePath());
        assertServedBytes(finished);
        DownloadDataInfoVID unfinished = find(paused);
        // The paused download comes back STOPPED and unfinished, yet keeps the content length of
        // the served data.
        assertEquals(Status.STOPPED, unfinished.getStatus());
        assertFalse(unfinished.getFinished());
        assertEquals(DATA.length, unfinished.getContentLength());

        PumpAllVIDData.resumeVid(paused);
        awaitStatus(paused, Status.FINISHED);
        // The second request resumes from the part file that was kept across the restart.
        assertEquals("bytes=" + had + "-", sent("/half.mp4", 1).get(1));
        // The request read back keeps the link's headers and cookie.
        assertEquals(Collections.nCopies(2, "session=1 " + base + "/page"), sent("/half.mp4", 2));
        assertServedBytes(find(paused));
    }

    @Test
    public void fileWithoutANameIsNamedFromContentDispositionElseTheUrlElseItsMd5() throws Exception {
        String disposition = base + "/get?cd=named.mp4";
        String path = base + "/videos/clip.mp4";
        String bare = base + "/videos/";
        queue(disposition, null, 3);
        queue(path, null, 3);
        queue(bare, null, 3);
        awaitStatus(disposition, Status.FINISHED);
        awaitStatus(path, Status.FINISHED);
        awaitStatus(bare, Status.FINISHED);
        assertEquals("named.mp4", find(disposition).getName());
        assertEquals("clip.mp4", find(path).getName());
        // The expected name is the MD5 of the URL's UTF-8 bytes as 32 lowercase hex digits. %032x
        // puts back leading zeros that BigInteger drops: a digest starting with byte 0x0a prints
        // as 0a, not a.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(bare.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), find(bare).getName());
        assertServedBytes(find(bare));

        // Queued again after the app moved the file, it is named and placed anew.
        File first = new File(find(path).getFilePath());
        File moved = new File(first.getParent(), "moved.mp4");
        assertTrue(first.renameTo(moved));
        find(path).updateFilePath(moved.getPath());
        // Queued again with the same URL as its id, the record runs a second time, so statuses
        // shows the three-step sequence twice.
        queue(path, null, 3);
        List<Status> twice = List.of(Status.WAIT, Status.RUNNING, Status.FINISHED, Status.WAIT, Status.RUNNING, Status.FINISHED);
        assertTrue(idleUntil(() -> statuses(path).equals(twice), 20));
        // The new file takes the first path again, and the moved copy is left in place.
        assertEquals(first.getPath(), find(path).getFilePath());
        assertServedBytes(find(path));
        assertTrue(moved.exists());
    }
}

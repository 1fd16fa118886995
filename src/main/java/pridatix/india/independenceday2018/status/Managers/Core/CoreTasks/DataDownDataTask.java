/*
 * Runs one download of a request, writing into the record it shares with that request, and updates
 * that record as it goes. run() marks the record RUNNING under the record's lock, and passes the
 * request through a two-step chain whose last step is downloadFile. Afterwards it picks the end
 * status, then saves and notifies. pause() and cancel() may come from other threads: they set a
 * volatile flag that the copy loop checks, and they cancel the live connection. The info lock is
 * also the monitor of the record's own synchronized methods, so status changes here and there
 * never interleave.
 */
package pridatix.india.independenceday2018.status.Managers.Core.CoreTasks;

import android.text.format.Formatter;
import android.util.Log;

import pridatix.india.independenceday2018.status.Managers.AppErrorOccursCode;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataDetailsInfoVID;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID.Status;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadRealDataInterChainVID;
import pridatix.india.independenceday2018.status.Managers.Core.InterCaptor.InterceptorForNetworkRetryDowload;
import pridatix.india.independenceday2018.status.Managers.Core.VIDDataInterceptorDowload;
import pridatix.india.independenceday2018.status.Managers.Core.VIDDataRequestDownload;
import pridatix.india.independenceday2018.status.Managers.DataVIDDownProvider;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;
import pridatix.india.independenceday2018.status.Managers.Utils.FileUtilVideo;
import pridatix.india.independenceday2018.status.Managers.Utils.VIDUtil;
import pridatix.india.independenceday2018.status.Utils.NetworkConnectionOkHttpCustomPump;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * One run of a download: WAIT until a thread is free, then RUNNING through its chain (a new retry
 * interceptor, then the HTTP step that fills the part file and joins it into the file), and at the
 * end FINISHED, PAUSED or FAILED, saved and told to the listeners.
 */
public class DataDownDataTask implements Runnable {
    private final VIDDataRequestDownload request;
    private final DownloadDataDetailsInfoVID info;
    private String tag = "DataDownDataTask";
    /**
     * Read without a lock by the copy loop on the download thread, while pause and cancel set it
     * from other threads.
     */
    private volatile boolean cancelled;
    /**
     * Set under the info lock once run begins; it tells pause whether run will set the final
     * status itself.
     */
    private boolean started;
    private boolean ended;
    /**
     * Guarded by the task's own monitor, not the info lock.
     */
    private NetworkConnectionOkHttpCustomPump connection;
    /**
     * Starts at -1 so the first publishProgress always notifies, since getProgress gives 0 to 100.
     */
    private int lastProgress = -1;
    /**
     * Start of the current speed window in nanoseconds, and the completed bytes at that moment.
     */
    private long speedTime;
    private long speedBytes;

    /**
     * The task writes into the same record object the request holds.
     */
    public DataDownDataTask(VIDDataRequestDownload request) {
        this.request = request;
        this.info = request.getDownVidDataDetailsInfo();
    }

    public DownloadDataDetailsInfoVID getVIDDownloadInfo() {
        return info;
    }

    public VIDDataRequestDownload getRequest() {
        return request;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Saves the record.
     */
    public void updateInfo() {
        info.save();
    }

    public boolean isEnded() {
        // Also called from the record's synchronized isActive; the lock is the same monitor, so
        // re-entry does not block.
        synchronized (info) {
            return ended;
        }
    }

    @Override
    public void run() {
        synchronized (info) {
            // Paused or deleted while it waited.
            if (cancelled) {
                return;
            }
            // Once started is set, a later pause only marks PAUSING and leaves PAUSED to the end
            // of this method.
            started = true;
            info.setStatusDVDI(Status.RUNNING);
            info.setSpeed(speedText(0));
            info.notifyChange();
        }
        List<VIDDataInterceptorDowload> interceptors = new ArrayList<>();
        // A new retry interceptor for each run, placed before the HTTP step.
        interceptors.add(new InterceptorForNetworkRetryDowload());
        interceptors.add(new VIDDataInterceptorDowload() {
            @Override
            public DownloadDataInfoVID interceptDownloadChain(DownloadInterChain downloadInterChain) {
                return downloadFile();
            }
        });
        try {
            new DownloadRealDataInterChainVID(interceptors, 0, request).proceed(request, false);
        } catch (RuntimeException e) {
            Log.e(tag, "download failed: " + request.getUrl(), e);
            info.setErrorOccursCode(AppErrorOccursCode.ERROR_UNKNOWN);
        }
        synchronized (info) {
            ended = true;
            // The order matters: deleted wins over paused, and paused wins over failed. A pause in
            // mid-copy leaves finished false, yet the status becomes PAUSED, not FAILED.
            if (info.isDeleted()) {
                // Delete ran while this task still wrote: remove what it left.
                info.deleteFiles();
                return;
            }
            if (cancelled) {
                info.setStatusDVDI(Status.PAUSED);
            } else if (info.getFinished()) {
                info.setStatusDVDI(Status.FINISHED);
            } else {
                info.setStatusDVDI(Status.FAILED);
            }
            updateInfo();
            info.notifyChange();
        }
    }

    /**
     * PAUSING, then PAUSED once the run unwinds; a task still waiting is PAUSED at once.
     */
    public void pause() {
        synchronized (info) {
            // Only the task currently attached to the record may pause it, and only once.
            if (ended || cancelled || info.getTask() != this) {
                return;
            }
            cancelled = true;
            info.setStatusDVDI(Status.PAUSING);
            info.notifyChange();
            // A task that never started returns at the cancelled check in run, so pause must set
            // the final status and save here.
            if (!started) {
                ended = true;
                info.setStatusDVDI(Status.PAUSED);
                updateInfo();
                info.notifyChange();
            }
        }
        // Runs after the info lock is released and takes the task's own monitor.
        cancelConnection();
    }

    /**
     * Stops the task without telling anyone, for a deleted download.
     */
    public void cancel() {
        synchronized (info) {
            // Sets no status and tells no listener. Ended is set only for a task that has not
            // started, so isActive turns false at once.
            cancelled = true;
            if (!started) {
                ended = true;
            }
        }
        cancelConnection();
    }

    private synchronized void cancelConnection() {
        if (connection != null) {
            connection.cancel();
        }
    }

    private synchronized void setConnection(NetworkConnectionOkHttpCustomPump connection) {
        this.connection = connection;
        // A cancel that came before the connection existed found it null; this check cancels the
        // connection as soon as it is set.
        if (cancelled) {
            connection.cancel();
        }
    }

    /**
     * The HTTP step: asks for the rest of the part file when the server allows it (else for all of
     * it), writes the body into the part file in VIDUtil's temp folder and joins it into the file.
     * A lost connection sets ERROR_NETWORK_UNAVAILABLE for the retry interceptor.
     */
    private DownloadDataInfoVID downloadFile() {
        if (cancelled) {
            return info.snapshot();
        }
        NetworkConnectionOkHttpCustomPump call = null;
        BufferedSink sink = null;
        try {
            String filePath = info.getFilePath();
            // Resuming goes by the bytes in the part file on disk, not by the recorded
            // completedSize.
            long partLength = filePath == null ? 0 : partFile(filePath).length();
            boolean ranged = partLength > 0 && info.isRangeable() && info.getValidator() != null;

            Request.Builder builder = new Request.Builder().url(request.getUrl());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            if (request.getCookie() != null) {
                builder.header("Cookie", request.getCookie());
            }
            if (ranged) {
                // Example: a 4096-byte part file with an ETag sends "Range: bytes=4096-". If-Range
                // makes the server send the whole body with 200 if the file has changed.
                builder.header("Range", "bytes=" + partLength + "-");
                builder.header("If-Range", info.getValidator());
            }
            call = PumpAllVIDData.getConnectionFactory().createConnection(builder.build());
            setConnection(call);
            Response response = call.execute();

            int code = response.code();
            boolean append = code == 206;
            // Example: the part holds 4096 bytes but the reply says "bytes 0-9999/10000".
            // rangeStart gives 0, which is not 4096, so the force-retry flag is set.
            if (ranged && (code == 416 || (append && rangeStart(response) != partLength))) {
                // The part file no longer fits the file on the server: start again from nothing.
                info.setThatForceRetry(true);
                return info.snapshot();
            }
            if (code == 404) {
                info.setErrorOccursCode(AppErrorOccursCode.ERROR_FILE_NOT_FOUND);
                return info.snapshot();
            }
            if (code != 200 && !append) {
                info.setErrorOccursCode(AppErrorOccursCode.ERROR_SERVER);
                return info.snapshot();
            }

            // A file without a name gets the guessed one, in its folder or else in the cache.
            if (filePath == null && request.getDirPath() != null) {
                String name = VIDUtil.guessFileName(response.request().url().toString(), response.header("Content-Disposition"), response.header("Content-Type"));
                request.setFilePath(new File(request.getDirPath(), name).getAbsolutePath());
            }
            VIDUtil.setDownFilePathNeeded(this, response);
            // Read again, since the calls above may have set the path.
            filePath = info.getFilePath();
            File part = partFile(filePath);
            // A 200 body starts at byte 0, so the old part file is dropped and the count begins
            // again.
            if (!append) {
                FileUtilVideo.deleteDataFile(part);
                partLength = 0;
            }
            // On a 206, Content-Length is only the rest, so the total comes from Content-Range:
            // "bytes 4096-9999/10000" gives 10000.
            long contentLength = append ? rangeTotal(response) : VIDUtil.vidContentLength(response.header("Content-Length"));
            String validator = response.header("ETag") != null ? response.header("ETag") : response.header("Last-Modified");
            // Rangeable if this reply was partial or the server announced byte ranges. The
            // completed size is reset to what the part file holds.
            info.setResponseData(validator, append || "bytes".equalsIgnoreCase(response.header("Accept-Ranges")), contentLength, partLength);
            // Only the missing bytes need room: 10000 - 4096 = 5904. An unknown length of -1 skips
            // the check.
            if (contentLength > 0 && contentLength - partLength > VIDUtil.getVIDUsableSpace(part)) {
                info.setErrorOccursCode(AppErrorOccursCode.ERROR_USABLE_SPACE_NOT_ENOUGH);
                return info.snapshot();
            }
            // Saved before copying, so the validator and length survive if the run stops.
            updateInfo();

            part.getParentFile().mkdirs();
            BufferedSource source = response.body().source();
            sink = Okio.buffer(Okio.appendingSink(part));
            byte[] buffer = new byte[8192];
            int length;
            speedTime = System.nanoTime();
            speedBytes = info.getCompletedSize();
            // The flag is checked before each read. If cancelling the connection makes a read
            // throw, the catch below sets no error code, because cancelled is already set.
            while (!cancelled && (length = source.read(buffer)) != -1) {
                sink.write(buffer, 0, length);
                info.addCompletedSize(length);
                publishProgress();
            }
            // Flushed so the part file is complete before it is joined.
            sink.flush();
            if (cancelled) {
                return info.snapshot();
            }

            File file = new File(filePath);
            File[] parts = VIDUtil.getFTempFile(filePath).listFiles();
            boolean joined = parts != null && FileUtilVideo.isMergeSFiles(parts, file);
            // The temp folder is removed whether or not the join worked.
            info.deleteTempDir();
            if (!joined) {
                info.setErrorOccursCode(AppErrorOccursCode.ERROR_MERGE_FILE_FAILED);
                return info.snapshot();
            }
            info.setFinishedData(file.length());
        } catch (IOException e) {
            if (!cancelled) {
                info.setErrorOccursCode(AppErrorOccursCode.ERROR_NETWORK_UNAVAILABLE);
            }
        } finally {
            // Runs on every return, including the early ones above.
            VIDUtil.closeQuietly(sink);
            if (call != null) {
                call.close();
            }
        }
        return info.snapshot();
    }

    /**
     * Tells the listeners when the whole percent or the speed (at most once a second) changes.
     */
    private void publishProgress() {
        boolean changed = false;
        long now = System.nanoTime();
        long completed = info.getCompletedSize();
        if (now - speedTime >= 1000000000L) {
            // Example: 3,000,000 bytes in 1.5 s gives 3,000,000 * 1e9 / 1.5e9 = 2,000,000 bytes/s.
            info.setSpeed(speedText((completed - speedBytes) * 1000000000L / (now - speedTime)));
            speedTime = now;
            speedBytes = completed;
            changed = true;
        }
        // The percent uses the same arithmetic the listeners see.
        int progress = info.snapshot().getProgress();
        if (progress != lastProgress) {
            lastProgress = progress;
            changed = true;
        }
        if (changed) {
            info.notifyChange();
        }
    }

    private static String speedText(long bytesPerSecond) {
        // Formats the size with the app context held by DataVIDDownProvider.
        return Formatter.formatFileSize(DataVIDDownProvider.context, bytesPerSecond) + "/s";
    }

    private static File partFile(String filePath) {
        // Example: for path .../a.mp4 the part is "a.mp4-0" inside the temp folder VIDUtil gives
        // for that path.
        return new File(VIDUtil.getFTempFile(filePath), new File(filePath).getName() + "-0");
    }

    /**
     * The first byte of "Content-Range: bytes a-b/total", or -1.
     */
    private static long rangeStart(Response response) {
        String range = response.header("Content-Range");
        if (range == null || !range.startsWith("bytes ") || range.indexOf('-') < 0) {
            return -1;
        }
        // For "bytes 4096-9999/10000", the text between index 6 and the first '-' is "4096".
        return VIDUtil.vidContentLength(range.substring(6, range.indexOf('-')).trim());
    }

    /**
     * The total after '/' in Content-Range, or -1 when it is missing or "*".
     */
    private static long rangeTotal(Response response) {
        String range = response.header("Content-Range");
        if (range == null || range.indexOf('/') < 0) {
            return -1;
        }
        return VIDUtil.vidContentLength(range.substring(range.lastIndexOf('/') + 1).trim());
    }
}

package pridatix.india.independenceday2018.status.Managers.Core;

import pridatix.india.independenceday2018.status.Managers.AppErrorOccursCode;
import pridatix.india.independenceday2018.status.Managers.Core.CoreTasks.DataDownDataTask;
import pridatix.india.independenceday2018.status.Managers.DataVIDDownProvider;
import pridatix.india.independenceday2018.status.Managers.Utils.FileUtilVideo;
import pridatix.india.independenceday2018.status.Managers.Utils.VIDUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The live record of one download, shared by its snapshots, its request and its running task. It
 * is stored as JSON with the request's folder, headers, cookie and retry settings.
 */
public class DownloadDataDetailsInfoVID {
    private final String id;
    private final String url;
    private String filePath;
    private long createTime;
    private long completedSize;
    private long contentLength = -1;
    private boolean finished;
    /**
     * ETag, else Last-Modified, of the last response; with rangeable it lets a run go on from the
     * part file.
     */
    private String validator;
    private boolean rangeable;
    private DownloadDataInfoVID.Status status = DownloadDataInfoVID.Status.STOPPED;
    private AppErrorOccursCode errorOccursCode;
    private String speed = "";
    private WeakReference<Object> extraData;
    private boolean thatForceRetry;
    private boolean deleted;
    private VIDDataRequestDownload request;
    private DataDownDataTask task;

    public DownloadDataDetailsInfoVID(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public synchronized String getFilePath() {
        return filePath;
    }

    public synchronized void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The file is already at path (moved or renamed there): only the record changes, and is saved.
     */
    public void updateFilePath(String path) {
        setFilePath(path);
        save();
    }

    public synchronized long getCreateTime() {
        return createTime;
    }

    public synchronized void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public synchronized long getCompletedSize() {
        return completedSize;
    }

    public synchronized void addCompletedSize(long bytes) {
        completedSize += bytes;
    }

    public synchronized long getContentLength() {
        return contentLength;
    }

    public synchronized boolean getFinished() {
        return finished;
    }

    public synchronized String getValidator() {
        return validator;
    }

    public synchronized boolean isRangeable() {
        return rangeable;
    }

    /**
     * What a response told of the file: its validator, whether ranges are allowed, its length and
     * the bytes already in the part file.
     */
    public synchronized void setResponseData(String validator, boolean rangeable, long contentLength, long completedSize) {
        this.validator = validator;
        this.rangeable = rangeable;
        this.contentLength = contentLength;
        this.completedSize = completedSize;
    }

    public synchronized void setFinishedData(long length) {
        finished = true;
        completedSize = length;
        contentLength = length;
    }

    /**
     * Forgets a past run: its part files, its path (a file moved by the app stays where it is),
     * its progress and its finished state.
     */
    public synchronized void reset() {
        deleteTempDir();
        filePath = null;
        finished = false;
        completedSize = 0;
        contentLength = -1;
        validator = null;
        rangeable = false;
    }

    public synchronized DownloadDataInfoVID.Status getStatus() {
        return status;
    }

    public synchronized void setStatusDVDI(DownloadDataInfoVID.Status status) {
        this.status = status;
    }

    public synchronized AppErrorOccursCode getErrorOccursCode() {
        return errorOccursCode;
    }

    /**
     * A running download with an error counts as failed until a retry clears it.
     */
    public synchronized void setErrorOccursCode(AppErrorOccursCode errorOccursCode) {
        this.errorOccursCode = errorOccursCode;
        if (status == DownloadDataInfoVID.Status.RUNNING) {
            status = DownloadDataInfoVID.Status.FAILED;
        }
    }

    public synchronized void clearErrorCode() {
        errorOccursCode = null;
    }

    public synchronized void setSpeed(String speed) {
        this.speed = speed;
    }

    public synchronized Object getExtraData() {
        return extraData == null ? null : extraData.get();
    }

    public synchronized void setExtraData(Object extraData) {
        this.extraData = new WeakReference<>(extraData);
    }

    public synchronized boolean isThatForceRetry() {
        return thatForceRetry;
    }

    public synchronized void setThatForceRetry(boolean thatForceRetry) {
        this.thatForceRetry = thatForceRetry;
    }

    public synchronized boolean isDeleted() {
        return deleted;
    }

    public synchronized void setDeleted() {
        deleted = true;
    }

    public synchronized VIDDataRequestDownload getRequest() {
        return request;
    }

    public synchronized void setRequest(VIDDataRequestDownload request) {
        this.request = request;
    }

    public synchronized DataDownDataTask getTask() {
        return task;
    }

    public synchronized void setTask(DataDownDataTask task) {
        this.task = task;
    }

    /**
     * Queued or running: a task that has not ended yet.
     */
    public synchronized boolean isActive() {
        return task != null && !task.isEnded();
    }

    public synchronized void deleteTempDir() {
        if (filePath != null) {
            FileUtilVideo.deleteDataFile(VIDUtil.getFTempFile(filePath));
        }
    }

    /**
     * Removes the part files and the file at the recorded path.
     */
    public synchronized void deleteFiles() {
        deleteTempDir();
        if (filePath != null) {
            FileUtilVideo.deleteDataFile(new File(filePath));
        }
    }

    public synchronized DownloadDataInfoVID snapshot() {
        return new DownloadDataInfoVID(this, id, url, filePath, status, speed, completedSize, contentLength, finished);
    }

    /**
     * Tells the enabled listeners, unless the download was deleted.
     */
    public synchronized void notifyChange() {
        if (!deleted) {
            DownloadDataListenerVID.dispatch(snapshot());
        }
    }

    /**
     * Writes the record to the store, unless the download was deleted.
     */
    public synchronized void save() {
        if (deleted) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("url", url);
            json.put("filePath", filePath);
            json.put("createTime", createTime);
            json.put("completedSize", completedSize);
            json.put("contentLength", contentLength);
            json.put("finished", finished);
            json.put("validator", validator);
            json.put("rangeable", rangeable);
            if (request != null) {
                json.put("dirPath", request.getDirPath());
                json.put("cookie", request.getCookie());
                json.put("retryCount", request.getRetryCount());
                json.put("retryDelay", request.getRetryDelay());
                if (request.getHeaders() != null) {
                    json.put("headers", new JSONObject(request.getHeaders()));
                }
            }
            DataVIDDownProvider.saveRecord(id, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored record with a request rebuilt from it; its status is FINISHED or STOPPED. Null for
     * text that cannot be read.
     */
    public static DownloadDataDetailsInfoVID fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            DownloadDataDetailsInfoVID info = new DownloadDataDetailsInfoVID(json.getString("id"), json.getString("url"));
            info.filePath = json.isNull("filePath") ? null : json.getString("filePath");
            info.createTime = json.getLong("createTime");
            info.completedSize = json.getLong("completedSize");
            info.contentLength = json.getLong("contentLength");
            info.finished = json.getBoolean("finished");
            info.validator = json.isNull("validator") ? null : json.getString("validator");
            info.rangeable = json.getBoolean("rangeable");
            info.status = info.finished ? DownloadDataInfoVID.Status.FINISHED : DownloadDataInfoVID.Status.STOPPED;
            Map<String, String> headers = null;
            JSONObject headersJson = json.optJSONObject("headers");
            if (headersJson != null) {
                headers = new HashMap<>();
                Iterator<String> names = headersJson.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    headers.put(name, headersJson.getString(name));
                }
            }
            VIDDataRequestDownload request = new VIDDataRequestDownload(info.url, json.isNull("dirPath") ? null : json.optString("dirPath", null), null)
                    .setHeaders(headers)
                    .setCookie(json.isNull("cookie") ? null : json.optString("cookie", null))
                    .setRetry(json.optInt("retryCount", 3), json.optInt("retryDelay", 1000));
            request.setDownVidDataDetailsInfo(info);
            info.request = request;
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}

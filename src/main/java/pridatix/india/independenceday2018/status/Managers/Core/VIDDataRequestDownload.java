package pridatix.india.independenceday2018.status.Managers.Core;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;

import java.util.Map;

/**
 * What to download and how: the url (also its id), the folder and name, request headers and cookie,
 * the executor it runs on and how often a lost connection is retried.
 */
public class VIDDataRequestDownload {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private Map<String, String> headers;
    private String cookie;
    private VIDDataTaskExecutorDownload downloadTaskExecutor;
    private int retryCount = 3;
    private int retryDelay = 1000;
    private DownloadDataDetailsInfoVID downVidDataDetailsInfo;

    public VIDDataRequestDownload(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public VIDDataRequestDownload setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public VIDDataRequestDownload setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public VIDDataRequestDownload setDownloadTaskExecutor(VIDDataTaskExecutorDownload downloadTaskExecutor) {
        this.downloadTaskExecutor = downloadTaskExecutor;
        return this;
    }

    /**
     * How many times a lost connection is tried again, and the wait in ms before each try.
     */
    public VIDDataRequestDownload setRetry(int count, int delayMs) {
        this.retryCount = Math.max(0, count);
        this.retryDelay = Math.max(0, delayMs);
        return this;
    }

    /**
     * Records the download at once, so getAllVidDownList() lists it, and queues it.
     */
    public void submit() {
        PumpAllVIDData.submit(this);
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * The executor given, or the app's download executor for a request without one, such as one
     * read back after a restart.
     */
    public VIDDataTaskExecutorDownload getDownloadTaskExecutor() {
        return downloadTaskExecutor != null ? downloadTaskExecutor : MainVIDApp.getInstance().downloadExecutor;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public DownloadDataDetailsInfoVID getDownVidDataDetailsInfo() {
        return downVidDataDetailsInfo;
    }

    public void setDownVidDataDetailsInfo(DownloadDataDetailsInfoVID downVidDataDetailsInfo) {
        this.downVidDataDetailsInfo = downVidDataDetailsInfo;
    }

    public void setFilePath(String filePath) {
        downVidDataDetailsInfo.setFilePath(filePath);
    }
}

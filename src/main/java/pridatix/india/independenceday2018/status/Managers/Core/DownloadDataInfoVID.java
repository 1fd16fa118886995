package pridatix.india.independenceday2018.status.Managers.Core;

import java.io.File;

/**
 * A snapshot of one download, as the screens show it. Extra data and path changes go to the shared
 * record of the same id, so every snapshot of that download sees them.
 */
public class DownloadDataInfoVID {
    public enum Status {
        STOPPED, WAIT, RUNNING, PAUSING, PAUSED, FAILED, FINISHED
    }

    private final DownloadDataDetailsInfoVID details;
    private final String id;
    private final String url;
    private String filePath;
    private final Status status;
    private final String speed;
    private final long comSize;
    private final long contentLength;
    private final boolean finished;

    public DownloadDataInfoVID(DownloadDataDetailsInfoVID details, String id, String url, String filePath, Status status, String speed, long comSize, long contentLength, boolean finished) {
        this.details = details;
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.status = status;
        this.speed = speed;
        this.comSize = comSize;
        this.contentLength = contentLength;
        this.finished = finished;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The file name of the path, or "" while the name is not known yet.
     */
    public String getName() {
        if (filePath == null) {
            return "";
        }
        return new File(filePath).getName();
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Whole percent of the bytes done; 100 only once the download finished, 0 while the length is
     * unknown.
     */
    public int getProgress() {
        if (finished) {
            return 100;
        }
        if (contentLength <= 0) {
            return 0;
        }
        return (int) Math.min(99, comSize * 100 / contentLength);
    }

    public String getSpeed() {
        return speed;
    }

    public long getComSize() {
        return comSize;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean getFinished() {
        return finished;
    }

    public Object getExtraData() {
        return details.getExtraData();
    }

    public void setExtraData(Object extraData) {
        details.setExtraData(extraData);
    }

    /**
     * Records where the file is now, after it was moved or renamed there; no file is touched.
     */
    public void updateFilePath(String path) {
        filePath = path;
        details.updateFilePath(path);
    }
}

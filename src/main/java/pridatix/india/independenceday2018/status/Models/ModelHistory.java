package pridatix.india.independenceday2018.status.Models;

/**
 * One row of the history table: id, page title, URL, time of the last visit and the page icon as
 * compressed image bytes (null when the page had none).
 */
public class ModelHistory {

    private final int idHistory;
    private final String titleHistory;
    private final String urlHistory;
    private final long timeHistory;
    private final byte[] imgDataHistory;

    public ModelHistory(int id, String title, String url, long visitedTime, byte[] image) {
        this.idHistory = id;
        this.titleHistory = title;
        this.urlHistory = url;
        this.timeHistory = visitedTime;
        this.imgDataHistory = image;
    }

    public int getIdHistory() {
        return idHistory;
    }

    public String getTitleHistory() {
        return titleHistory;
    }

    public String getUrlHistory() {
        return urlHistory;
    }

    public byte[] getImgDataHistory() {
        return imgDataHistory;
    }
}

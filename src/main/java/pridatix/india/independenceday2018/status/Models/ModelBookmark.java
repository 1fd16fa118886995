package pridatix.india.independenceday2018.status.Models;

/**
 * One row of the bookmark table: id, page title, URL, time it was saved and the page icon as
 * compressed image bytes (null when the page had none).
 */
public class ModelBookmark {

    private final Integer idBook;
    private final String titleBook;
    private final String urlBook;
    private final Long timeBook;
    private final byte[] imgDataBook;

    public ModelBookmark(Integer id, String title, String url, Long visitedTime, byte[] image) {
        this.idBook = id;
        this.titleBook = title;
        this.urlBook = url;
        this.timeBook = visitedTime;
        this.imgDataBook = image;
    }

    public Integer getIdBook() {
        return idBook;
    }

    public String getTitleBook() {
        return titleBook;
    }

    public String getUrlBook() {
        return urlBook;
    }

    public byte[] getImgDataBook() {
        return imgDataBook;
    }
}

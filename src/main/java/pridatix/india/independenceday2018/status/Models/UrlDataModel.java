/*
 * A Gson model for a link response: the list under "downsdata" holds one VideoDataLinks entry per
 * downloadable link, with its size, format, request headers, cookie and display data. The getters
 * for title, image and URL run stored values through UtilsDataVID helpers. Only the title setter
 * does the same, so image and URL are stored raw and cleaned on each read. Local-file and
 * selection fields have defaults and setters, so they can be filled in after parsing.
 */
package pridatix.india.independenceday2018.status.Models;

import androidx.annotation.Keep;

import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UrlDataModel {

    @SerializedName("downsdata")
    private List<VideoDataLinks> videoLinks = null;

    public List<VideoDataLinks> getLinksLists() {
        return videoLinks;
    }

    @Keep
    public static class VideoDataLinks {

        @SerializedName("n_link_height")
        private Integer videoLinkHeight;

        @SerializedName("n_link_width")
        private Integer videoLinkWidth;

        @SerializedName("n_link_extension")
        private String videoLinkExtension;

        @SerializedName("n_link_format")
        private String videoLinkFormat;

        @SerializedName("n_link_url")
        private String videoLinkUrl;

        @SerializedName("n_headers")
        private String videoHeaders;

        @SerializedName("n_cookie")
        private String videoCookie;

        /**
         * The size is a primitive long, so an absent key leaves 0 rather than null.
         */
        @SerializedName("n_link_size")
        private long videoLinkSize;

        @SerializedName("n_link_title")
        private String videoLinkTitle;

        @SerializedName("n_link_image")
        private String videoLinkImage;

        /**
         * These defaults come from field initializers; they hold for keys missing from the JSON
         * because Gson builds the object through the implicit no-arg constructor.
         */
        @SerializedName("is_local_video")
        private boolean isThatLocalVideo = false;

        @SerializedName("is_selected")
        private boolean isVideoSelected = false;

        @SerializedName("local_size")
        private String localFileSize = "";

        @SerializedName("local_quality")
        private String localFileQuality = "";

        public String getLocalFileQuality() {
            return localFileQuality;
        }

        public void setLocalFileQuality(String localFileQuality) {
            this.localFileQuality = localFileQuality;
        }

        public String getVideoLinkTitle() {
            // Values loaded by Gson bypass the setter, so the title check is applied again on
            // every read.
            return UtilsDataVID.VerifyUtilTitleStr(videoLinkTitle);
        }

        public void setVideoLinkTitle(String videoLinkTitle) {
            this.videoLinkTitle = UtilsDataVID.VerifyUtilTitleStr(videoLinkTitle);
        }

        public String getLocalFileSize() {
            return localFileSize;
        }

        public void setLocalFileSize(String localFileSize) {
            this.localFileSize = localFileSize;
        }

        public String getVideoLinkImage() {
            // The image URL is stored as given and fixed only when read.
            return UtilsDataVID.fixURLUtil(videoLinkImage);
        }

        public void setVideoLinkImage(String videoLinkImage) {
            this.videoLinkImage = videoLinkImage;
        }

        public boolean isThatLocalVideo() {
            return isThatLocalVideo;
        }

        public void setThatLocalVideo(boolean thatLocalVideo) {
            isThatLocalVideo = thatLocalVideo;
        }

        public Integer getVideoLinkHeight() {
            return videoLinkHeight;
        }

        public void setVideoLinkHeight(Integer videoLinkHeight) {
            this.videoLinkHeight = videoLinkHeight;
        }

        public String getVideoHeaders() {
            // A null header string is replaced by "" and kept, so later reads and any code that
            // reads the field directly see "".
            if (videoHeaders == null) {
                videoHeaders = "";
            }
            return videoHeaders;
        }

        public void setVideoHeaders(String videoHeaders) {
            this.videoHeaders = videoHeaders;
        }

        public String getVideoCookie() {
            return videoCookie;
        }

        public void setVideoCookie(String videoCookie) {
            this.videoCookie = videoCookie;
        }

        public Integer getVideoLinkWidth() {
            return videoLinkWidth;
        }

        public void setVideoLinkWidth(Integer videoLinkWidth) {
            this.videoLinkWidth = videoLinkWidth;
        }

        public String getVideoLinkExtension() {
            return videoLinkExtension;
        }

        public void setVideoLinkExtension(String videoLinkExtension) {
            this.videoLinkExtension = videoLinkExtension;
        }

        public String getVideoLinkFormat() {
            return videoLinkFormat;
        }

        public void setVideoLinkFormat(String videoLinkFormat) {
            this.videoLinkFormat = videoLinkFormat;
        }

        public boolean isVideoSelected() {
            return isVideoSelected;
        }

        public void setVideoSelected(boolean videoSelected) {
            isVideoSelected = videoSelected;
        }

        public long getVideoLinkSize() {
            return videoLinkSize;
        }

        public void setVideoLinkSize(long videoLinkSize) {
            this.videoLinkSize = videoLinkSize;
        }

        public String getVideoLinkUrl() {
            // The download URL is stored raw by the setter and passed through fixURLUtil on every
            // read.
            return UtilsDataVID.fixURLUtil(videoLinkUrl);
        }

        public void setVideoLinkUrl(String videoLinkUrl) {
            this.videoLinkUrl = videoLinkUrl;
        }

    }


}

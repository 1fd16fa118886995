package pridatix.india.independenceday2018.status.Models;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.Locale;

/**
 * One status file: a document of the granted folder tree (Android Q and later) or a plain File.
 * Whether it is a video is decided from its name when it is built, so reading it later needs no
 * provider query.
 */
public class ModelStatus {
    private final File fileStatus;
    private final DocumentFile documentDataFile;
    private final String titleStatus;
    private final String pathStatus;
    private final boolean statusApi30;
    private final boolean statusVideo;

    /**
     * A document-backed status. Its path is the document Uri as a string.
     */
    public ModelStatus(DocumentFile documentFile) {
        this.fileStatus = null;
        this.documentDataFile = documentFile;
        this.titleStatus = documentFile.getName();
        this.pathStatus = documentFile.getUri().toString();
        this.statusApi30 = true;
        this.statusVideo = isVideoName(this.titleStatus);
    }

    public ModelStatus(File file, String title, String path) {
        this.fileStatus = file;
        this.documentDataFile = null;
        this.titleStatus = title;
        this.pathStatus = path;
        this.statusApi30 = false;
        this.statusVideo = isVideoName(title);
    }

    /**
     * Status videos are the ".mp4" files, in any letter case, e.g. "A1.MP4"; everything else counts
     * as an image.
     */
    private static boolean isVideoName(String name) {
        return name != null && name.toLowerCase(Locale.ROOT).endsWith(".mp4");
    }

    /**
     * True for a document of the granted tree, false for a plain File.
     */
    public boolean isStatusApi30() {
        return statusApi30;
    }

    /**
     * Null for a File-backed status.
     */
    public DocumentFile getDocumentDataFile() {
        return documentDataFile;
    }

    /**
     * Null for a document-backed status.
     */
    public File getFileStatus() {
        return fileStatus;
    }

    public boolean isStatusVideo() {
        return statusVideo;
    }

    public String getTitleStatus() {
        return titleStatus;
    }

    /**
     * The absolute path of a File, or the Uri string of a document.
     */
    public String getPathStatus() {
        return pathStatus;
    }
}

package pridatix.india.independenceday2018.status.Utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the media scanner to index a saved file, so galleries list it at once. Given a folder, every
 * file in it is indexed, since the scanner does not index a folder's contents by itself. The
 * connection is released after the last file is done.
 */
public class MediaVIDScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public final MediaScannerConnection connection;
    public final File file;
    public int pending;

    public MediaVIDScanner(Context context, File file) {
        this.file = file;
        this.connection = new MediaScannerConnection(context, this);
        this.connection.connect();
    }

    @Override
    public synchronized void onMediaScannerConnected() {
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files == null || files.length == 0) {
            connection.disconnect();
            return;
        }
        pending = files.length;
        for (File f : files) {
            connection.scanFile(f.getAbsolutePath(), null);
        }
    }

    @Override
    public synchronized void onScanCompleted(String path, Uri uri) {
        pending--;
        if (pending <= 0) {
            connection.disconnect();
        }
    }
}

package androidx.appcompat.widget;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Lock shared between processes, held on the file generatefid.lock in the app's files folder, the
 * same file Firebase Installations locks. a(Context) blocks until the lock is held and returns null
 * when it cannot be taken; e() releases it.
 */
public final class d {
    private static final String TAG = "CrossProcessFileLock";
    private static final String LOCK_FILE_NAME = "generatefid.lock";

    private final FileChannel channel;
    private final FileLock lock;

    private d(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }

    public static d a(Context appContext) {
        FileChannel channel = null;
        FileLock lock = null;
        try {
            File file = new File(appContext.getFilesDir(), LOCK_FILE_NAME);
            channel = new RandomAccessFile(file, "rw").getChannel();
            lock = channel.lock();
            return new d(channel, lock);
        } catch (IOException | Error | OverlappingFileLockException e) {
            // A lock that cannot be taken is skipped: whatever was opened is closed again and the
            // caller goes on without it.
            Log.e(TAG, "could not acquire the file lock, going on without it", e);
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ignored) {
                    // ignore
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
            return null;
        }
    }

    public void e() {
        try {
            lock.release();
            channel.close();
        } catch (IOException ex) {
            Log.e(TAG, "could not release the file lock, ignoring", ex);
        }
    }
}

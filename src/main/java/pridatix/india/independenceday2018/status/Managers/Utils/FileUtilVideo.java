/*
 * File helpers for downloads: recursive deletion, rename-then-delete, and merging numbered part
 * files into one target file. isMergeSFiles sorts the parts by the number after the last '-' in
 * each name. It appends parts 1 to n-1 onto part 0 with Okio, then moves part 0 onto the target
 * through renameFileToUserName, which first removes any existing target.
 */
package pridatix.india.independenceday2018.status.Managers.Utils;

import java.io.File;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileUtilVideo {
    public static boolean deleteDataFile(File file) {
        if (!file.exists())
            return false;
        if (file.isFile())
            return file.delete();
        // Children are deleted first because deleting a non-empty directory fails; listFiles
        // returns null on an I/O error, and then only the directory itself is tried.
        File[] files = file.listFiles();
        if (files != null)
            for (File file1 : files)
                deleteDataFile(file1);
        return file.delete();
    }

    public static boolean isDeleteFile(File file) {
        if (file == null)
            return false;
        // The file is first renamed to its path plus the current millis and then deleted; true
        // only if both steps succeed.
        File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        return file.renameTo(newFile) && newFile.delete();
    }

    public static boolean isMergeSFiles(File[] tTempFiles, File file) {


        int count = tTempFiles.length;
        File[] files = new File[count];
        // order the parts by the index after the last '-'
        for (File temp : tTempFiles) {
            String name = temp.getName();
            // A part named "video-2" lands in slot 2; a suffix that is not a number throws
            // NumberFormatException, which is outside the try below and so reaches the caller.
            int idx = Integer.parseInt(name.substring(name.lastIndexOf("-") + 1));
            if (idx >= count) {
                return false;
            }
            files[idx] = temp;
        }


        BufferedSource source = null;
        BufferedSink sink = null;
        int len;
        byte[] buf = new byte[8092];

        try {
            // write all to first
            sink = Okio.buffer(Okio.appendingSink(files[0]));
            // Part 0 is the append target, so copying starts at 1; on success part 0 holds every
            // part's bytes in index order.
            for (int i = 1; i < count; i++) {
                source = Okio.buffer(Okio.source(files[i]));
                while ((len = source.read(buf)) != -1) {
                    sink.write(buf, 0, len);
                }
                // Each source is closed as soon as it has been copied; the finally block closes
                // the last one again in case a read failed partway.
                VIDUtil.closeQuietly(source);
            }
            sink.flush();

            // rename to original name
            return renameFileToUserName(files[0], file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            VIDUtil.closeQuietly(sink);
            VIDUtil.closeQuietly(source);
        }
    }

    public static boolean renameFileToUserName(File tempFile, File originalFile) {
        if (originalFile.exists()) {
            if (!originalFile.delete()) {
                return false;
            }
            return tempFile.renameTo(originalFile);
        }
        return tempFile.renameTo(originalFile);
    }
}

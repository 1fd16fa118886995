/*
 * Download helpers: naming a file from its URL and headers, choosing a cache directory, checking
 * free space, parsing Content-Length and closing streams quietly. setDownFilePathNeeded ties these
 * together. When a task has no file path yet, it guesses a name from the response, joins it to the
 * directory from getCacheFilePath, sets the result on the request and calls updateInfo.
 */
package pridatix.india.independenceday2018.status.Managers.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import pridatix.india.independenceday2018.status.Managers.Core.CoreTasks.DataDownDataTask;
import pridatix.india.independenceday2018.status.Managers.DataVIDDownProvider;

import java.io.Closeable;
import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

public class VIDUtil {
    /**
     * Group 1 captures an optional opening quote and \1 requires the same closing quote, so both
     * attachment; filename="a.mp4" and attachment; filename=a.mp4 yield a.mp4 in group 2; the
     * match is anchored at the end of the header.
     */
    public static final Pattern attachmentFilenamePattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);

    public static File getFTempFile(String filePath) {
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        // For "/sdcard/dl/a.mp4" this gives "/sdcard/dl/.a.mp4.temp/", a hidden path beside the
        // target that ends with a separator.
        return new File(parentFile, "." + file.getName() + ".temp" + File.separatorChar);
    }

    //    VID Determine file name by url and content-disposition and content-type
    public static String guessFileName(String url, String contentDisposition, String contentType) {
        // The name comes from Content-Disposition first, then from the URL path, then from an MD5
        // of the URL; the extension is then checked against contentType.
        String filename = null;
        String extension = null;
        // find file from Content-Disposition

        if (contentDisposition != null) {
            try {
                // Match filename=  entry in Content-Disposition header
                Matcher m = attachmentFilenamePattern.matcher(contentDisposition);
                if (m.find()) {
                    filename = m.group(2);
                }
            } catch (Exception e) {
                filename = null;
            }
            // if filename contains path, we need remove other
            if (filename != null) {
                // indexOf + 1 > 0 simply means the name contains a '/'; "dir/a.mp4" becomes
                // "a.mp4".
                if (filename.indexOf('/') + 1 > 0)
                    filename = filename.substring(filename.lastIndexOf('/') + 1);
            }

        }

        // find file name from url
        if (filename == null) {
            String fullName = Uri.decode(url);
            if (fullName != null) {
                int pos = fullName.indexOf('?');
                if (pos > 0) {
                    fullName = fullName.substring(0, pos);
                }
                if (!fullName.endsWith("/")) {
                    pos = fullName.lastIndexOf('/') + 1;
                    if (pos > 0) {
                        filename = fullName.substring(pos);
                    }
                }
            }
        }

        // if filename is still null - use the url's md5
        if (filename == null) {
            filename = UtilWithMD5.getDataMD5B(url);
        }

        // check extension we defined from mime type
        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex >= 0 && contentType != null) {
            String ext = filename.substring(dotIndex + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            // For "clip.mp4" with contentType "video/webm", mp4 maps to video/mp4, which differs,
            // so the name becomes "clip.webm"; if the type maps to no extension or to bin, ".mp4"
            // is kept. The compare uses the raw header, parameters included.
            if (mimeType != null && !mimeType.equalsIgnoreCase(contentType)) {
                String extByMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                if (extByMimeType == null || extByMimeType.equalsIgnoreCase("bin")) {
                    extension = "." + ext;
                } else {
                    extension = "." + extByMimeType;
                }
            }
        }

        // find extension from mime type

        if (extension == null) {
            if (contentType != null) {
                // Parameters are dropped before the lookup, so "text/html; charset=utf-8" is
                // looked up as "text/html".
                int pos=contentType.indexOf(";");
                if (pos >= 0) {
                    contentType=contentType.substring(0, pos);
                }
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                if (extension != null) {
                    extension ="." + extension;
                }
            }

            // add default extension
            if (extension == null) {
                // Text types that the lookup does not know still get .html or .txt; any other
                // unknown type leaves the extension unset.
                if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("text/")) {
                    if (contentType.equalsIgnoreCase("text/html")) {
                        extension = ".html";
                    } else {
                        extension = ".txt";
                    }
                }
            }
        }

        // split name to path and ext
        if (dotIndex >= 0) {
            if (extension == null) {
                extension = filename.substring(dotIndex);
            }
            filename = filename.substring(0, dotIndex);
        }
        if (extension != null) {
            filename += extension;
        }
        return filename;
    }

    //  One method for all cases for close streams objects
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // Only checked exceptions from close are swallowed; runtime exceptions are rethrown to
            // the caller.
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }


    public static String getCacheFilePath(Context context) {

        // The order is: the external cache dir when storage is mounted and that dir exists, else a
        // package-named cache folder under external storage if write permission is granted, else
        // the internal cache dir.
        File externalCacheDir = context.getExternalCacheDir();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (externalCacheDir != null) {

                return externalCacheDir.getAbsolutePath();

            } else {

                if (isStoragePermission(context)) {

                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/cache/");

                    if (!file.exists()) {

                        // The result of mkdirs is not checked, so the path is returned even if
                        // creation failed.
                        file.mkdirs();
                    }

                    return file.getAbsolutePath();
                }

            }
        }

        return context.getCacheDir().getAbsolutePath();
    }


    public static long getVIDUsableSpace(File file) {
        if (file == null) {
            return 0;
        }
        // For a file path, or a path that does not exist yet, the parent directory is measured
        // instead and created if missing; 0 means null input, no parent, or a failed mkdirs.
        if (!file.isDirectory()) {
            file = file.getParentFile();
            if (file == null) {
                return 0;
            }
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return 0;
                }
            }
        }
        return file.getUsableSpace();
    }

    public static boolean isStoragePermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;
        }
    }

    public static void setDownFilePathNeeded(DataDownDataTask dataDownDataTask, Response response) {
        // The path is set only once, on the first response; a task that already has a path keeps
        // it.
        if (dataDownDataTask.getVIDDownloadInfo().getFilePath() == null) {
            String fileName = VIDUtil.guessFileName(response.request().url().toString(), response.header("Content-Disposition"), response.header("Content-Type"));
            final String filePath = VIDUtil.getCacheFilePath(DataVIDDownProvider.context) + "/" + fileName;
            //VID set file path needed after determine file name
            dataDownDataTask.getRequest().setFilePath(filePath);
            dataDownDataTask.updateInfo();
        }
    }

    /**
     * A missing or unparsable header gives -1, which callers can treat as an unknown length.
     */
    public static long vidContentLength(String contentLength) {
        if (contentLength == null) {
            return -1;
        } else {
            try {
                return Long.parseLong(contentLength);
            } catch (Exception e) {
                return -1;
            }
        }
    }

}

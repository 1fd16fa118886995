/*
 * Saves a status image or video chosen by the user into shared storage and tells the user where it
 * went. copyVIDDataFile gets a display name from getFileName. On Android 10 and later it inserts a
 * MediaStore entry under DCIM/status_saver and streams the source document into it; on older
 * versions it copies the file into saveDir and builds a FileProvider URI. Either URI is handed to
 * showSavedNotification, which sets up the channel, posts a notification that opens the saved
 * item, and shows a Snackbar. The static saveDir is shared state that callers must assign before
 * saving.
 */
package pridatix.india.independenceday2018.status.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ComVIDDataClass {

    /**
     * Target folder for pre-Android 10 saves, also shown in the messages; it must be non-null
     * before copyVIDDataFile runs, because new File(null) throws NullPointerException.
     */
    public static String saveDir;
    /**
     * Built once, when the class loads, from the external storage root plus a hidden .Statuses
     * folder.
     */
    public static final File statusesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp/Media/.Statuses");


    public static void copyVIDDataFile(ModelStatus status, Context context, RelativeLayout mainLayout) {
        File fileSave = new File(saveDir);

        if (!fileSave.exists() && !fileSave.mkdirs()) {
            Snackbar.make(mainLayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
        }
        // API 30 statuses are read through their document URI and older ones through a file URI,
        // so getFileName queries the resolver in the first case and cuts the path in the second.
        String fileName = getFileName(context, status.isStatusApi30() ? status.getDocumentDataFile().getUri() : Uri.fromFile(status.getFileStatus()));
        File destFile = new File(fileSave + File.separator + fileName);
        try {
            Uri uri;
            // From Android 10 the copy goes through MediaStore into DCIM/status_saver, so destFile
            // and saveDir are used only in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Insert into the shared media collection under DCIM/status_saver
                ContentResolver resolver = context.getContentResolver();
                Uri collection;
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/status_saver");
                // The video or image flag picks both the MIME type and the collection, so a video
                // is never inserted into the images table.
                if (status.isStatusVideo()) {
                    contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/*");
                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                } else {
                    contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
                    collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                }
                uri = context.getContentResolver().insert(collection, contentValues);
                // Try-with-resources closes both streams even when IOUtils.copy throws, and the
                // catch below turns any IOException into the error Snackbar.
                try (InputStream in = context.getContentResolver().openInputStream(status.getDocumentDataFile().getUri()); OutputStream out = resolver.openOutputStream(uri)) {
                    IOUtils.copy(in, out);
                }
            } else {
                FileUtils.copyFile(status.getFileStatus(), destFile);
                destFile.setLastModified(System.currentTimeMillis());
                new MediaVIDScanner(context, fileSave);
                // The authority string must match a FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, "pridatix.india.independenceday2018.status.provider", new File(destFile.getAbsolutePath()));

            }
            // Runs only after the copy succeeds, so the notification always points at a written
            // file.
            showSavedNotification(context, mainLayout, status, fileName, uri);
        } catch (IOException e) {
            e.printStackTrace();
            Snackbar.make(mainLayout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
        }

    }

    public static void showSavedNotification(Context context, RelativeLayout mainLayout, ModelStatus status, String fileName, Uri uri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Saved";
            String channelId = "HatgApp";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id must match the id passed to the builder below or the notification
            // has no channel on O and later.
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setShowBadge(true);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type follows the same video flag used when saving, so the viewer chooser offers
        // matching apps.
        viewIntent.setDataAndType(uri, status.isStatusVideo() ? "video/*" : "image/*");
        // Lets the app that handles the view intent read the content or FileProvider URI without
        // its own storage access.
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "HatgApp")
                .setSmallIcon(R.drawable.down_ic)
                .setContentTitle(fileName)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ("File Saved to " + Environment.DIRECTORY_DCIM + "/status_saver") : ("File Saved to" + saveDir));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 7 and later, nothing is posted while the user has notifications turned off,
        // but the Snackbar below still appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (notificationManager.areNotificationsEnabled()) {
                Random random = new Random();
                // A random id makes each save post its own notification instead of replacing the
                // last one.
                notificationManager.notify(random.nextInt(), builder.build());
            }
        } else {
            Random random = new Random();
            notificationManager.notify(random.nextInt(), builder.build());
        }
        Snackbar.make(mainLayout, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ("Saved to " + Environment.DIRECTORY_DCIM + "/status_saver") : ("Saved to " + saveDir), Snackbar.LENGTH_LONG).show();
    }

    public static String getFileName(Context mContext, Uri uri) {
        String fileName = null;
        String scheme = uri.getScheme();
        if (scheme.equals("content")) {
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Covers non-content schemes and a query that returns no row; a path without a slash is
        // returned whole.
        if (fileName == null) {
            fileName = uri.getPath();
            int cut = fileName.lastIndexOf('/');
            if (cut != -1) {
                fileName = fileName.substring(cut + 1);
            }
        }
        return fileName;
    }
}

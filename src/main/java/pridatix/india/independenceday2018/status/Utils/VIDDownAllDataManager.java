package pridatix.india.independenceday2018.status.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * SQLite store of the browser's bookmarks ("Fav") and history ("His"). Both tables have the
 * columns _id, title, url, visitedtime (epoch ms) and image (page icon as PNG bytes, or null).
 * One instance serves the whole app; it may be called from any thread.
 */
public class VIDDownAllDataManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "vid_browser.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_FAV = "Fav";
    public static final String TABLE_HIS = "His";

    public static VIDDownAllDataManager instance;

    public VIDDownAllDataManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized VIDDownAllDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new VIDDownAllDataManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(TABLE_FAV));
        db.execSQL(createTable(TABLE_HIS));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIS);
        onCreate(db);
    }

    private static String createTable(String table) {
        return "CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, visitedtime INTEGER, image BLOB)";
    }

    /**
     * All bookmarks, newest first.
     */
    public Cursor GetAllLinksFavo() {
        return getReadableDatabase().query(TABLE_FAV, null, null, null, null, null, "visitedtime DESC, _id DESC");
    }

    public void RemoveFavLinks(int id) {
        getWritableDatabase().delete(TABLE_FAV, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void RemoveFavTableLinks() {
        getWritableDatabase().delete(TABLE_FAV, null, null);
    }

    /**
     * All history rows, most recently visited first.
     */
    public Cursor GetLinksAllHis() {
        return getReadableDatabase().query(TABLE_HIS, null, null, null, null, null, "visitedtime DESC, _id DESC");
    }

    public void RemoveHisLinks(int id) {
        getWritableDatabase().delete(TABLE_HIS, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void RemoveHisTableLinks() {
        getWritableDatabase().delete(TABLE_HIS, null, null);
    }

    /**
     * Records a visit. A URL already in the history gets its time, title and icon updated instead
     * of a second row. Empty, about:blank and other non-web links are skipped.
     */
    public void VerifyLinksAndAddHis(String url, String title, Bitmap icon) {
        addOrUpdate(TABLE_HIS, url, title, icon);
    }

    /**
     * Bookmarks a page. Bookmarking a URL again updates its row, so each URL is listed once.
     * Returns false when the link is not a web page and nothing was stored.
     */
    public boolean VerifyLinksAndAddFav(String url, String title, Bitmap icon) {
        return addOrUpdate(TABLE_FAV, url, title, icon);
    }

    private synchronized boolean addOrUpdate(String table, String url, String title, Bitmap icon) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        ContentValues values = new ContentValues();
        // A page without a title is listed under its URL.
        values.put("title", title == null || title.trim().isEmpty() ? url : title);
        values.put("url", url);
        values.put("visitedtime", System.currentTimeMillis());
        byte[] image = iconBytes(icon);
        // An update without an icon keeps the one stored earlier.
        if (image != null) {
            values.put("image", image);
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(table, values, "url = ?", new String[]{url}) == 0) {
            db.insert(table, null, values);
        }
        return true;
    }

    private static byte[] iconBytes(Bitmap icon) {
        if (icon == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

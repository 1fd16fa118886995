package pridatix.india.independenceday2018.status.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application context of the download engine (set when its config is built) and keeps
 * one JSON text per download, by id, in the app's own preferences file.
 */
public class DataVIDDownProvider {
    public static Context context;

    private static SharedPreferences store() {
        return context.getSharedPreferences("vid_download_records", Context.MODE_PRIVATE);
    }

    public static void saveRecord(String id, String json) {
        store().edit().putString(id, json).apply();
    }

    public static void removeRecord(String id) {
        store().edit().remove(id).apply();
    }

    public static List<String> loadRecords() {
        List<String> list = new ArrayList<>();
        for (Object json : store().getAll().values()) {
            if (json instanceof String) {
                list.add((String) json);
            }
        }
        return list;
    }
}

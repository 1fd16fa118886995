/*
 * Clears the unthemed entries of a framework ThemedResourceCache through reflection. The class and
 * the field are each looked up on the first call only, and each has a fetched flag so that a
 * failed lookup is not repeated. When either one is missing, every call returns without doing
 * anything.
 */
package app.util;

import android.util.LongSparseArray;

import java.lang.reflect.Field;

public final class ThemedCacheCleaner {

    public static boolean themedCacheClassFetched;
    public static Class<?> themedCacheClass;

    public static boolean unthemedEntriesFieldFetched;
    public static Field unthemedEntriesField;

    public static boolean otherCacheFieldFetched;
    public static Field otherCacheField;

    public static boolean auxiliaryFieldFetched;
    public static Field auxiliaryField;

    public static void clearThemedCache(Object object) {
        if (!themedCacheClassFetched) {
            try {
                themedCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
                // ignore
            }
            themedCacheClassFetched = true;
        }
        if (themedCacheClass == null) return;

        if (!unthemedEntriesFieldFetched) {
            try {
                unthemedEntriesField = themedCacheClass.getDeclaredField("mUnthemedEntries");
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                // ignore
            }
            unthemedEntriesFieldFetched = true;
        }
        if (unthemedEntriesField == null) return;

        LongSparseArray<?> longSparseArray = null;
        try {
            // The object must be an instance of ThemedResourceCache. If the read is refused, the
            // array stays null and nothing is cleared.
            longSparseArray = (LongSparseArray<?>) unthemedEntriesField.get(object);
        } catch (IllegalAccessException e) {
            // ignore
        }
        if (longSparseArray != null) {
            ArrayClearer.clearArray(longSparseArray);
        }
    }

    /**
     * Wraps the clear call; the entries are removed in place, so the cache object itself is
     * emptied.
     */
    public static final class ArrayClearer {
        public static void clearArray(LongSparseArray<?> longSparseArray) {
            longSparseArray.clear();
        }
    }
}

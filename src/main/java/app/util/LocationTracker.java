/*
 * Holds the context and location manager used for location tracking, plus a mutable record of
 * whether tracking is enabled and when it last updated.
 */
package app.util;

import android.content.Context;
import android.location.LocationManager;

public final class LocationTracker {
    public static LocationTracker instance;

    public final Context context;
    public final LocationManager locationManager;
    /**
     * Starts with enabled false and lastUpdateMillis 0, the Java defaults.
     */
    public final LocationState state = new LocationState();

    public LocationTracker(Context context, LocationManager manager) {
        this.context = context;
        this.locationManager = manager;
    }

    public static final class LocationState {
        public boolean enabled;
        public long lastUpdateMillis;
    }
}

/*
 * On Android 13 and later, copies the app locales that appcompat kept in its own storage into the
 * system LocaleManager once per install, then marks the framework sync as checked. The enabled
 * state of the holder service component acts as the done flag. The restore runs only while that
 * component is not enabled, and enabling it afterwards stops later runs from repeating the work.
 */
package androidx.appcompat.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import java.lang.reflect.Field;

public final class LocaleInitializer implements Runnable {
    public final Context context;

    public LocaleInitializer(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Below API 33 (Android 13) there is nothing to restore: the sync is only marked as checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ComponentName componentName = new ComponentName(context,
                    "androidx.appcompat.app.AppLocalesMetadataHolderService");

            if (context.getPackageManager().getComponentEnabledSetting(componentName) !=
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {

                // Existing application locales are left untouched; only an empty list is filled
                // from storage.
                if (AppCompatDelegate.getApplicationLocales().isEmpty()) {
                    // The locales last chosen in the app, read from appcompat's storage file.
                    String localeTags = AppLocalesStorageHelper.readLocales(context);
                    Object systemService = context.getSystemService(Context.LOCALE_SERVICE);
                    // When the locale service is absent, nothing is set, but the component is
                    // still enabled below, so the restore is not retried.
                    if (systemService != null) {
                        LocaleList locales = AppCompatDelegate.Api24Impl.localeListForLanguageTags(localeTags);
                        AppCompatDelegate.Api33Impl.localeManagerSetApplicationLocales(systemService, locales);
                    }
                }

                // DONT_KILL_APP keeps the running process alive when the component state changes.
                context.getPackageManager().setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                );
            }
        }

        setFrameworkSyncChecked();
    }

    /**
     * AppCompatDelegate.sIsFrameworkSyncChecked is private even to this package, so it is written
     * by reflection.
     */
    private static void setFrameworkSyncChecked() {
        // A missing or inaccessible field surfaces as an IllegalStateException thrown out of run.
        try {
            Field field = AppCompatDelegate.class.getDeclaredField("sIsFrameworkSyncChecked");
            field.setAccessible(true);
            field.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

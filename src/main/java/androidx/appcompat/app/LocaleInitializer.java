package androidx.appcompat.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import java.lang.reflect.Field;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppLocalesStorageHelper;

/**
 * On API 33 and above, restores the saved app locales into the framework once, then marks the sync
 * as checked.
 */
public final class LocaleInitializer implements Runnable {
    public final Context context;

    // 构造器仅接受必需的上下文参数
    public LocaleInitializer(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        final Context applicationContext = this.context;

        AppLocalesStorageHelper.SerialExecutor serialExecutor = AppCompatDelegate.sSerialExecutorForLocalesStorage;

        // API 33 (Android 13) 以下无此机制，直接标记已初始化
        if (Build.VERSION.SDK_INT >= 33) {
            // This service's enabled state acts as a one-time flag: once it is enabled, later runs
            // skip the restore.
            ComponentName componentName = new ComponentName(applicationContext,
                    "androidx.appcompat.app.AppLocalesMetadataHolderService");

            // 仅当 metadata service 未启用时才执行初始化逻辑
            if (applicationContext.getPackageManager().getComponentEnabledSetting(componentName) !=
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {

                // A locale already set through the framework wins over the stored value.
                if (AppCompatDelegate.getApplicationLocales().isEmpty()) {
                    // 从持久化存储中读取并恢复上次选定的 locale
                    String localeTags = AppLocalesStorageHelper.readLocales(applicationContext);
                    Object systemService = applicationContext.getSystemService(Context.LOCALE_SERVICE);
                    // Without the locale service the restore is skipped, but the service is still
                    // enabled below, so it is not retried.
                    if (systemService != null) {
                        LocaleList locales = AppCompatDelegate.Api24Impl.localeListForLanguageTags(localeTags);
                        AppCompatDelegate.Api33Impl.localeManagerSetApplicationLocales(systemService, locales);
                    }
                }

                // 以 DONT_KILL_APP 方式启用 metadata service
                applicationContext.getPackageManager().setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                );
            }
        }

        // Set on every path, including below API 33.
        setFrameworkSyncChecked();
    }

    /**
     * AppCompatDelegate.sIsFrameworkSyncChecked is private even to this package, so it is written
     * by reflection.
     */
    private static void setFrameworkSyncChecked() {
        try {
            Field field = AppCompatDelegate.class.getDeclaredField("sIsFrameworkSyncChecked");
            field.setAccessible(true);
            field.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Runs LocaleInitializer once on a Robolectric application and checks three effects. The locales
 * saved in appcompat's storage must reach the framework LocaleManager, the metadata holder service
 * component must be enabled, and AppCompatDelegate's static sync-checked flag must be set.
 */
package androidx.appcompat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** LocaleInitializer on API 35, against appcompat's own storage file and flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleInitializerTest {

    @Test
    public void restoresStoredLocalesEnablesHolderServiceAndSetsFlag() {
        Context context = RuntimeEnvironment.getApplication();
        // The flag is static and outlives a single test, so it is set back to false here. The run
        // then starts from the unchecked state whatever an earlier test in the process left
        // behind.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sIsFrameworkSyncChecked", false);
        // Saves "fr-FR" in appcompat's own storage, so a restored value can be told apart from the
        // framework's empty default.
        AppLocalesStorageHelper.persistLocales(context, "fr-FR");

        new LocaleInitializer(context).run();

        ComponentName holder = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(holder));
        // The tag string read back from LocaleManager must equal the stored one exactly.
        assertEquals("fr-FR", context.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags());
        boolean checked = ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sIsFrameworkSyncChecked");
        assertTrue(checked);
    }
}

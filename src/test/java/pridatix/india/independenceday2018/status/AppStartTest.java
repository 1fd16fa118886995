/*
 * Starts the app the way the launcher does, expects the splash screen to hand over to AppDataStart
 * and finish, and then inflates every layout file under src/main/res/layout with a themed
 * activity's inflater. The first test calls useBackend before it builds any activity, so a
 * Retrofit client made afterwards uses the local backend's URL.
 */
package pridatix.india.independenceday2018.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import pridatix.india.independenceday2018.status.Activities.AppDataStart;
import pridatix.india.independenceday2018.status.Activities.AppSettings;
import pridatix.india.independenceday2018.status.Activities.AppSplash;

/**
 * The app starts as Android starts it: MainVIDApp, then AppSplash from the launcher intent, against
 * the backend stand-in; and every layout of the app inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsAppThenSplashWhichOpensOnboarding() throws Exception {
        AppTestSupport.useBackend();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainVIDApp);
        assertNotNull(MainVIDApp.unwantedWords);

        // The launch intent is resolved from the manifest's launcher entry, and the next line pins
        // it to AppSplash.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppSplash.class.getName(), launch.getComponent().getClassName());
        AppSplash splash = Robolectric.buildActivity(AppSplash.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.head));

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it; the wait lasts up to 30 s of real time.
        assertTrue("the splash moves on", idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppDataStart.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        AppSettings themed = Robolectric.buildActivity(AppSettings.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(themed);
        int count = 0;
        // R.layout can also hold fields for library layouts, so only names with a file in this
        // module's layout folder are inflated; the path is relative to the working directory.
        for (Field field : R.layout.class.getFields()) {
            if (new File("src/main/res/layout/" + field.getName() + ".xml").isFile()) {
                // Inflating against a FrameLayout parent without attaching lets the root's layout
                // params resolve, and the activity context supplies theme attributes; the field
                // name labels a failure.
                assertNotNull(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(themed), false));
                count++;
            }
        }
        // The count must equal the folder's entries, so a layout file with no R.layout field, or
        // any other entry in that folder, fails here.
        assertEquals(new File("src/main/res/layout").list().length, count);
    }
}

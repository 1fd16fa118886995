package pridatix.india.independenceday2018.status;

import static org.robolectric.Shadows.shadowOf;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric (its host here) the way Android does: the Application
 * (MainVIDApp), then the launcher activity from the launcher intent; follows each screen the app
 * opens by itself and prints it. Run by README's start command, not by the test suite. The backend
 * is the one -Dapi.base.url names, else the stand-in started here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        if (System.getProperty("api.base.url") == null) {
            AppTestSupport.useBackend();
        }
        System.out.println("Backend: " + System.getProperty("api.base.url"));
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Screen: " + screen.getSimpleName() + " (extras " + intent.getExtras() + ")");
            idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null || activity.isFinishing(), 20);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                System.out.println(activity.isFinishing() ? "The app closed." : "Waiting for the user on " + screen.getSimpleName() + ".");
            }
        }
    }
}

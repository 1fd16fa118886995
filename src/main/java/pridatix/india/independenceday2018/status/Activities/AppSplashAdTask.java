/*
 * Splash-timeout ticker for the app-open ad, with taskId choosing the role: 0 is the handler tick
 * and any other value is the check run on the UI thread. The tick posts a check and, while
 * splash.pendingFlag is false, posts splash.pendingRunnable again one second later. The check
 * either shows the application's ad or gives up and calls openNextScreen.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.app.Application;

import pridatix.india.independenceday2018.status.MainVIDApp;

import java.util.concurrent.TimeUnit;

public final class AppSplashAdTask implements Runnable {
    public final Application application;
    public final AppSplash splash;
    public final int taskId;

    public AppSplashAdTask(AppSplash splash, Application app, int taskId) {
        this.taskId = taskId;
        this.splash = splash;
        this.application = app;
    }

    @Override
    public final void run() {
        switch(taskId) {
            case 0:
                // Runs the app-open ad check on the UI thread and re-schedules itself every second
                if (!splash.isFinishing()) {
                    splash.runOnUiThread(new AppSplashAdTask(splash, application, 1));
                    if (!splash.pendingFlag) {
                        splash.handler.postDelayed(splash.pendingRunnable, 1000);
                    }
                }
                break;
            default:
                if (!splash.isFinishing()) {
                    // toSeconds truncates, so the wait ends only once 9 full seconds have passed:
                    // 8999 ms gives 8, which is not above 8, and the loop keeps waiting; 9000 ms
                    // gives 9, which times out.
                    if (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - splash.requestStartTime) > 8) {
                        splash.pendingFlag = true;
                        splash.handler.removeCallbacks(splash.pendingRunnable);
                        splash.openNextScreen();
                    } else {
                        MainVIDApp app = (MainVIDApp) application;
                        // The cast needs the application to be a MainVIDApp. When no ad is ready
                        // yet, nothing is done and the next tick tries again.
                        if (app.CheckAdAvailable()) {
                            splash.pendingFlag = true;
                            splash.handler.removeCallbacks(splash.pendingRunnable);
                            app.showAdIfAvailable(splash, new AppSplashShowListener(splash));
                        }
                    }
                }
        }
    }
}

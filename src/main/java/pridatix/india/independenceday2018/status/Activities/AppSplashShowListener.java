/*
 * Passes the end of the app-open ad to splash.openNextScreen, whose navigated flag absorbs repeat
 * calls.
 */
package pridatix.india.independenceday2018.status.Activities;

import pridatix.india.independenceday2018.status.MainVIDApp;

class AppSplashShowListener implements MainVIDApp.OnAdShowCompleteListener
{
    public final AppSplash splash;

    public AppSplashShowListener(AppSplash splash)
    {
        this.splash = splash;
    }

    @Override
    public void onAdDisplayComplete() {
        splash.openNextScreen();
    }
}

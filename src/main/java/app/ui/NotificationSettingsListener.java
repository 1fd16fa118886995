/*
 * On click, opens the system notification settings for this app. If that throws, it opens the app
 * details settings screen instead, and if that also throws, nothing happens.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import pridatix.india.independenceday2018.status.AppMainActivity;

public final class NotificationSettingsListener implements View.OnClickListener {
    public final Object activity;


    public NotificationSettingsListener(Object activity) {

        this.activity=activity;

    }

    @Override
    public final void onClick(View view) {
        // The field is typed Object and cast here; anything other than an AppMainActivity throws
        // ClassCastException before the try.
        Context context = (AppMainActivity) this.activity;
        try {
            // EXTRA_APP_PACKAGE names whose notification settings to show; if starting this intent
            // throws, the details screen below is tried.
            context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
        } catch(Exception e){
            // fall back to the app details screen
            try {
                // The package URI selects which app's details screen opens.
                Uri uri=Uri.fromParts("package","pridatix.india.independenceday2018.status",null);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch(Exception e2){

            }
        }
    }
}

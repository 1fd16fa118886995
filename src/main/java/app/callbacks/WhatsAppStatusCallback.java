/*
 * Handles two callbacks for the WhatsAppStatus activity. An ad status change posts ActivityTask 7
 * on the UI thread. A successful activity result keeps lasting read and write access to the picked
 * URI, rebuilds the tabs and shows a "Success" toast.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import pridatix.india.independenceday2018.status.Activities.ActivityTask;
import pridatix.india.independenceday2018.status.Activities.WhatsAppStatus;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

public final class WhatsAppStatusCallback implements AdOnStatus,ActivityResultCallback<ActivityResult>{

    public final WhatsAppStatus status;

    public WhatsAppStatusCallback(WhatsAppStatus status) {
        this.status = status;
    }

    @Override
    public void adsStatusChanged(int code) {
        // The status code is ignored, so any ad outcome leads to the same task.
        status.runOnUiThread(new ActivityTask(status,7));
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            // A cancelled or failed pick returns without changing anything.
            return;
        }
        Intent intent = result.getData();
        // takePersistableUriPermission keeps the granted access after the process restarts. This
        // assumes the returned intent carries a data URI granted with both read and write flags.
        status.getContentResolver().takePersistableUriPermission(intent.getData(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The tabs are rebuilt only after access is secured, so they can read the newly granted
        // location.
        status.setupTabs();
        Toast.makeText(status, "Success", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Runs when the Download button in the browser's download dialog is pressed. It stores the URL and
 * file name on the WebBrowser. On Android 10 (API 29) and older it asks for legacy storage read
 * and write permissions through TedPermission, and the result goes to browser.permissionListener.
 * On newer versions it calls startDownload directly.
 */
package app.callbacks;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;

import pridatix.india.independenceday2018.status.Activities.WebBrowser;
import pridatix.india.independenceday2018.status.R;

import com.gun0912.tedpermission.normal.TedPermission;

public final class DownloadConfirmListener implements DialogInterface.OnClickListener{
    public final String url;
    public final String fileName;
    public final WebBrowser browser;

    public DownloadConfirmListener(WebBrowser browser, String url, String fileName) {
        this.browser = browser;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // These values are stored on the browser first because startDownload takes no arguments
        // and the permission result arrives later through a listener.
        browser.downloadUrl = url;
        browser.downloadFileName = fileName;
        // Q is API 29. From API 30 on, these storage permissions are not requested here at all.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // TedPermission shows the rationale texts before asking. If the user denies, it shows
            // the denied texts with a Settings button. Either outcome is reported to
            // browser.permissionListener, not to this class.
            TedPermission.create()
                    .setPermissionListener(browser.permissionListener)
                    .setRationaleTitle(browser.getResources().getString(R.string.Storage_Permission))
                    .setRationaleMessage(browser.getResources().getString(R.string.Storage_Permission_msg))
                    .setDeniedTitle(browser.getResources().getString(R.string.Storage_Permission_deny))
                    .setDeniedMessage(browser.getResources().getString(R.string.Storage_Permission_deny_msg))
                    .setGotoSettingButtonText("Settings")
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        } else browser.startDownload();
    }
}

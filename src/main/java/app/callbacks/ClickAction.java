/*
 * Click handler with two jobs picked by mode: closing a Dialog, or starting a download from a
 * VideoFileQuality screen. The download path first checks that a quality row is selected. It then
 * settles the file name in the screen's downloadFileName field. Finally it either requests storage
 * permissions, whose outcome goes to the screen's permissionListener, or starts the download
 * directly.
 */
package app.callbacks;

import android.Manifest;
import android.app.Dialog;
import android.os.Build;
import android.view.View;

import pridatix.india.independenceday2018.status.Activities.VideoFileQuality;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import com.gun0912.tedpermission.normal.TedPermission;

public class ClickAction implements View.OnClickListener {
    // 0: dismiss the dialog, otherwise: start the video download
    public final int mode;
    public final Object target;


    public ClickAction(Object target,int mode) {
        this.mode=mode;
        this.target=target;
    }

    @Override
    public void onClick(final View v) {

        switch (mode)
        {
            case 0:
                Dialog dia = (Dialog) target;
                dia.dismiss();
                break;
            default:
        VideoFileQuality vd=(VideoFileQuality) target;
        // A value of -1 means no quality row has been chosen yet; only a toast is shown.
        if (vd.selectedPosition == -1) {
            UtilsDataVID.showOwnToastMsg("Please select Video to download",vd, true);

        }
        else
        {
            // The selected video name is taken as is only when the name field exists, its text is
            // empty, and a non-empty selected name is present; every other case builds the name
            // from the field text.
            if(vd.fileNameView==null || vd.fileNameView.getText()==null || !vd.fileNameView.getText().toString().isEmpty()
                    || vd.selectedVideoName==null || vd.selectedVideoName.isEmpty()) {
                if(vd.fileNameView!=null && vd.fileNameView.getText()!=null)  //set name from video title
                {
                    // The text typed in the name field is cleaned through VerifyUtilTitleStr
                    // before use.
                    vd.downloadFileName = UtilsDataVID.VerifyUtilTitleStr(vd.fileNameView.getText().toString());
                }

                if(!vd.downloadFileName.isEmpty()) {
                    String titleName = vd.downloadFileName;
                    // The name is built from at most 62 characters of the cleaned title, an
                    // underscore, the current time in milliseconds, a dot and the selected link's
                    // extension; for example "Clip" with extension mp4 becomes Clip_<millis>.mp4.
                    vd.downloadFileName = titleName.substring(0, Math.min(titleName.length(), 62)) + "_"
                            + System.currentTimeMillis() + "."
                            + vd.videoLinks.get(vd.selectedPosition).getVideoLinkExtension();
                } else {
                    // If cleaning leaves nothing, the selected video name is used unchanged.
                    vd.downloadFileName = vd.selectedVideoName;
                }
            } else {
                vd.downloadFileName = vd.selectedVideoName;
            }

                // On API 29 and below, storage read and write permissions are requested and the
                // result goes to the screen's permissionListener; newer versions start the
                // download without asking.
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q) {
                    TedPermission.Builder tedPermission= TedPermission.create()
                            .setPermissionListener(vd.permissionListener)
                            .setRationaleTitle(vd.getResources().getString(R.string.Storage_Permission))
                            .setRationaleMessage(vd.getResources().getString(R.string.Storage_Permission_download_msg))
                            .setDeniedTitle(vd.getResources().getString(R.string.Storage_Permission_deny))
                            .setDeniedMessage(vd.getResources().getString(R.string.Storage_Permission_deny_msg))
                            .setGotoSettingButtonText("Settings");

                    tedPermission
                            .setPermissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();
                }
                else
                    vd.startDownload();
        }
            break;
        }
    }
}

/*
 * Runs one of three small jobs picked by an int mode, with an untyped target and payload whose
 * real types depend on that mode. WASavedData.getVIDFiles starts it with mode 2 on a new thread.
 * There it lists a folder, refills the fragment's shared items list, and posts a
 * SavedFilesUpdateTask back through the fragment's handler, with 1 for an empty or unreadable
 * folder and 0 otherwise. Modes 0 and 1 expect a VideoFrag target, with a String path or a Dialog
 * payload.
 */
package pridatix.india.independenceday2018.status.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import pridatix.india.independenceday2018.status.Activities.VideoFilePlayer;
import pridatix.india.independenceday2018.status.Models.ModelStatus;

import status.ui.handlers.SavedFilesUpdateTask;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

public final class FragmentTaskRunnable implements Runnable {
    public final Object target;
    public final Object payload;
    public final int mode;

    // mode 0: open the player, 1: dismiss a dialog, otherwise: reload the saved files list
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Nothing checks these casts: pairing a mode with the wrong target or payload
                // types throws ClassCastException here.
                VideoFrag videoFrag = (VideoFrag) this.target;
                String path = (String) this.payload;

                Intent intent = new Intent(videoFrag.getActivity(), VideoFilePlayer.class);
                intent.putExtra("filePath", path);
                intent.putExtra("type_", "download");
                intent.putExtra("fileName", "");
                // The player's result comes back to VideoFrag's onActivityResult with request code
                // 5911.
                videoFrag.startActivityForResult(intent, 5911);
                return;
            }
            case 1: {
                Fragment fragment = (VideoFrag) this.target;
                Dialog dialog = (Dialog) this.payload;

                // Checking before dismiss turns a late post into a no-op once the activity is
                // finishing or the dialog is already gone.
                if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || !dialog.isShowing()) {
                    return;
                }
                dialog.dismiss();
                return;
            }
            default: {
                WASavedData savedData = (WASavedData) this.target;
                File dcimDir = (File) this.payload;

                File folder;

                // From Android 10 on, the payload folder is ignored and the public
                // DCIM/status_saver folder is listed instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    folder = new File(dcim + File.separator + "status_saver");
                } else {
                    folder = dcimDir;
                }

                // listFiles returns null if the folder is missing, is not a directory or cannot be
                // read, which the check below treats like an empty folder.
                File[] files = folder.listFiles();
                // The list is cleared before the empty check, so an empty or unreadable folder
                // leaves items empty when code 1 is posted.
                savedData.items.clear();

                if (files == null || files.length <= 0) {
                    savedData.handler.post(new SavedFilesUpdateTask(savedData, 1));
                    return;
                }
                // File sorts by path, and all entries share one parent, so items follow file-name
                // order; for example, a.mp4 comes before b.jpg.
                Arrays.sort(files);
                for (File file : files) {
                    ModelStatus model = new ModelStatus(file, file.getName(), file.getAbsolutePath());
                    savedData.items.add(model);
                }
                savedData.handler.post(new SavedFilesUpdateTask(savedData, 0));
                return;
            }
        }
    }

    public FragmentTaskRunnable(Object target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }
}

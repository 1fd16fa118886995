/*
 * Routes one click to one of four actions picked by the variant, casting the three untyped fields
 * to the types that action needs. The rename action checks the typed name and renames the file on
 * disk inside its own folder, keeping the old extension. It then updates the fragment's list
 * entry, the view holder and a path map before refreshing the list. The rating action sends high
 * scores to the store listing and all others to a feedback screen.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import pridatix.india.independenceday2018.status.Activities.AppFeedback;
import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.Fragments.VideoFrag;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

/**
 * Click listener whose behaviour depends on the variant:
 *   0 → exit confirmation (dismiss sheet, mark flag, finish the task)
 *   1 → VideoFrag dialog action
 *   2 → rename a downloaded video
 *   other → rating dialog (store page or feedback screen)
 */
public final class MultiActionClickListener implements View.OnClickListener {

    /**
     * Values other than 0, 1 and 2 fall to the rating action.
     */
    public final int variant;
    /**
     * The three fields carry arguments in the order each branch expects; a type that does not
     * match the variant fails with ClassCastException at click time.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiActionClickListener(Object first, Object second, Object third, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override public final void onClick(View v) {
        switch (variant) {
            case 0: {
                // third is a one-element array, so the flag set here is visible to whoever created
                // the listener.
                onExitClick((AppMainActivity) first, (BottomSheetDialog) second, (boolean[]) third);
                break;
            }
            case 1: {
                VideoFrag.handleDialogAction((VideoFrag) first, (Dialog) second, (String) third);
                break;
            }
            case 2: {
                onRenameClick((VideoFrag.DownViewHolder) first, (EditText) second, (Dialog) third);
                break;
            }
            default: {
                onRateSubmitClick((Dialog) first, (int[]) second, (Context) third);
                break;
            }
        }
    }

    /**
     * The sheet is dismissed and the flag set before finishAffinity closes this activity and those
     * below it in the task with the same affinity.
     */
    private static void onExitClick(AppMainActivity activity, BottomSheetDialog sheet, boolean[] exitClicked) {
        sheet.dismiss(); exitClicked[0] = true; activity.finishAffinity();
    }

    /**
     * An empty trimmed name shows the empty-name toast, and a name that VerifyUtilTitleStr turns
     * into an empty string shows the invalid-name toast. Otherwise the dialog is dismissed whether
     * or not the rename happened, except when the old file is missing.
     */
    private static void onRenameClick(VideoFrag.DownViewHolder holder, EditText input, Dialog dialog) {
        String name = input.getText().toString().trim();
        Fragment fragment;
        int messageRes;
        if (name.isEmpty()) {
            fragment = holder.videoFrag;
            messageRes = R.string.file_nam_empty;
        } else {
            // The returned title, not the raw input, becomes the new base name.
            String title = UtilsDataVID.VerifyUtilTitleStr(name);
            if (!title.isEmpty()) {
                if (holder.downloadInfo.getFilePath() != null) {
                    File file = new File(holder.downloadInfo.getFilePath());
                    // Text after the last dot, e.g. /x/clip.mp4 gives mp4; with title new the
                    // target becomes /x/new.mp4.
                    String extension = holder.downloadInfo.getFilePath()
                            .substring(holder.downloadInfo.getFilePath().lastIndexOf(".") + 1);
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        // The folder path is used to rebuild the new full path string stored
                        // below.
                        String path = parentFile.getPath();
                        if (parentFile.exists()) {
                            File oldFile = new File(parentFile, file.getName());
                            String oldName = file.getName();
                            int lastDot = oldName.lastIndexOf(".");
                            if (lastDot > 0) {
                                oldName.substring(0, lastDot);
                            }
                            File newFile = new File(parentFile, title + "." + extension);
                            // If the original file is gone, this returns before dismissing,
                            // leaving the dialog open.
                            if (!oldFile.exists()) {
                                return;
                            }
                            // A name another file already has is not taken, and renameTo reports
                            // failure by returning false; the list, holder and map are then left
                            // unchanged.
                            if (!newFile.exists() && oldFile.renameTo(newFile)) {
                                // keep the list entry, the holder and the path map in sync with the renamed file
                                ((DownloadDataInfoVID) holder.videoFrag.dataList.get(holder.getAdapterPosition()))
                                        .updateFilePath(path + "/" + title + "." + extension);
                                holder.downloadInfo.updateFilePath(path + "/" + title + "." + extension);
                                // The override map is keyed by the download id, so the new path
                                // can be found by id.
                                holder.videoFrag.filePathOverrides.put(holder.downloadInfo.getId(),
                                        path + "/" + title + "." + extension);
                                // Refreshing after the three updates rebuilds the list from state
                                // that already holds the new path.
                                holder.videoFrag.FetchToList(true);
                            }
                        }
                    }
                }
                dialog.dismiss();
                return;
            }
            fragment = holder.videoFrag;
            messageRes = R.string.file_nam_invalid;
        }
        // Both error branches reach here with the fragment and message chosen above; the dialog is
        // not dismissed, so the user can try again.
        UtilsDataVID.showOwnToastMsg(fragment.getString(messageRes), holder.videoFrag.getActivity(), true);
    }

    /**
     * ratingHolder[0] holds the chosen rating. A rating above 3, e.g. 4 or 5, opens a market URI
     * for this package, while 3 or lower opens AppFeedback with page_url such as user_rating_2.
     */
    private static void onRateSubmitClick(Dialog dialog, int[] ratingHolder, Context context) {
                    dialog.dismiss();

                    try{
                        Intent intent;
                        int rating = ratingHolder[0];
                        if(rating>3){
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id="+context.getPackageName()));
                        } else {
                            intent=new Intent(context,AppFeedback.class);
                            intent.putExtra("page_url","user_rating_"+ rating);
                        }
                        // If no app can open the intent, the exception is printed and swallowed;
                        // the dialog is already dismissed by then.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                  }
    }

}

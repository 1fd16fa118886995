/*
 * Opens a download row's per-video dialogs, chosen by mode. Mode 0 shows a title-less option menu
 * whose five rows each get a VideoMenuClickListener bound to the same holder and dialog. Any other
 * mode shows a Yes/No AlertDialog whose Yes deletes the download. Both paths do nothing when the
 * fragment has no activity or the activity is finishing.
 */
package status.ui.handlers;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.DialogDismissListener;
import pridatix.india.independenceday2018.status.Fragments.VideoFrag.DownViewHolder;
import pridatix.india.independenceday2018.status.R;

public final class VideoOptionsClickListener implements View.OnClickListener {
    public final int mode;
    public final DownViewHolder downViewHolder;

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder;
        switch (this.mode) {
            case 0:
                if (downViewHolder.videoFrag.getActivity() != null && !downViewHolder.videoFrag.getActivity().isFinishing()) {
                    Dialog dialog = new Dialog(downViewHolder.videoFrag.getActivity());
                    // FEATURE_NO_TITLE must be requested before setContentView. The transparent
                    // background lets only the layout's own background show.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.menus_for_video);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The menu closes on an outside tap, unlike the rename dialog opened from it.
                    dialog.setCanceledOnTouchOutside(true);
                    // If menus_for_video lacks one of these ids, findViewById gives null and the
                    // setOnClickListener call below throws.
                    LinearLayout playRow = dialog.findViewById(R.id.linera1);
                    LinearLayout shareRow = dialog.findViewById(R.id.linera2);
                    LinearLayout renameRow = dialog.findViewById(R.id.linera3);
                    LinearLayout deleteRow = dialog.findViewById(R.id.linera4);
                    LinearLayout pathRow = dialog.findViewById(R.id.linera5);
                    // Rows map to modes as play 0, delete 1, rename 2, path 3 and share 4. Mode 1
                    // clicks the holder's closeButton, so the delete row does whatever that button
                    // does.
                    playRow.setOnClickListener(new VideoMenuClickListener(downViewHolder, dialog, 0));
                    deleteRow.setOnClickListener(new VideoMenuClickListener(downViewHolder, dialog, 1));
                    renameRow.setOnClickListener(new VideoMenuClickListener(downViewHolder, dialog, 2));
                    pathRow.setOnClickListener(new VideoMenuClickListener(downViewHolder, dialog, 3));
                    shareRow.setOnClickListener(new VideoMenuClickListener(downViewHolder, dialog, 4));
                    dialog.show();
                    return;
                }
                return;
            default:
                if (downViewHolder.videoFrag.getActivity() != null && !downViewHolder.videoFrag.getActivity().isFinishing()) {
                    builder = new AlertDialog.Builder(downViewHolder.videoFrag.getActivity());
                    builder.setTitle(downViewHolder.videoFrag.getResources().getString(R.string.delete_video_file));
                    builder.setMessage(downViewHolder.videoFrag.getResources().getString(R.string.no_downloaded_video_msg));
                    // Yes hands the holder to DeleteVideoClickListener mode 0, which dismisses the
                    // dialog, removes the stored record by id and drops the row. No goes to
                    // DialogDismissListener.VIDEO_FRAG_DISMISS.
                    builder.setPositiveButton(downViewHolder.videoFrag.getResources().getString(R.string.Yes), new DeleteVideoClickListener(downViewHolder, 0));
                    builder.setNegativeButton(downViewHolder.videoFrag.getResources().getString(R.string.No),
                            DialogDismissListener.VIDEO_FRAG_DISMISS);
                    AlertDialog alertDialog = builder.create();
                    // Mode 0 of DialogButtonColorListener colors Yes black and No gray once the
                    // dialog is shown.
                    alertDialog.setOnShowListener(new DialogButtonColorListener(alertDialog, 0));
                    alertDialog.show();
                    return;
                }
                return;
        }
    }

    public VideoOptionsClickListener(DownViewHolder downViewHolder, int mode) {
        this.mode = mode;
        this.downViewHolder = downViewHolder;
    }
}

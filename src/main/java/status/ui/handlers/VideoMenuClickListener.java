/*
 * Carries out the actions of a downloaded video's option menu, and of the rename dialog it opens,
 * chosen by mode. Modes 0 to 4 first dismiss the menu dialog held in dialog. They then click the
 * holder's playPauseButton or closeButton, open a rename dialog, show the file path with OK and
 * COPY buttons, or share the file through a chooser. Any other mode, used by the rename dialog's
 * close icon, hides the keyboard and dismisses its own dialog. Modes 2 and 4 print exceptions
 * instead of throwing them.
 */
package status.ui.handlers;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.ui.MultiActionClickListener;
import pridatix.india.independenceday2018.status.Fragments.VideoFrag.DownViewHolder;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import java.io.File;
import java.util.Objects;

public final class VideoMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final DownViewHolder downViewHolder;
    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder;
        switch (this.mode) {
            case 0:
                // Modes 0 to 4 require a holder; a null one throws before the menu is dismissed.
                Objects.requireNonNull(downViewHolder);
                dialog.dismiss();
                // Modes 0 and 1 hand their action to the holder's own buttons through callOnClick,
                // so those buttons' listeners decide what happens.
                downViewHolder.playPauseButton.callOnClick();
                return;
            case 1:
                Objects.requireNonNull(downViewHolder);
                dialog.dismiss();
                downViewHolder.closeButton.callOnClick();
                return;
            case 2:
                Objects.requireNonNull(downViewHolder);
                dialog.dismiss();
                try {
                    // A null activity or a missing view id lands in the catch below, and the
                    // rename dialog is then not shown.
                    Dialog renameDialog = new Dialog(downViewHolder.videoFrag.getActivity());
                    renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    renameDialog.setContentView(R.layout.rename_file_dialog);
                    renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Unlike the menu, the rename dialog is not cancelled by an outside tap, so a
                    // stray touch does not drop the typed name.
                    renameDialog.setCanceledOnTouchOutside(false);
                    EditText editText = renameDialog.findViewById(R.id.edtTitle);
                    TextView textView = renameDialog.findViewById(R.id.txtSubMit);
                    ImageView imageView = renameDialog.findViewById(R.id.imgClose);
                    // The name is pre-filled without its last extension, e.g.
                    // "clip.final.mp4" gives "clip.final". A name with no dot is shown whole.
                    int dot = downViewHolder.downloadInfo.getName().lastIndexOf('.');
                    editText.setText(dot < 0 ? downViewHolder.downloadInfo.getName() : downViewHolder.downloadInfo.getName().substring(0, dot));
                    // The cursor is placed at the end, then the whole text is selected so that
                    // typing replaces it.
                    editText.setSelection(editText.getText().length());
                    editText.setSelectAllOnFocus(true);
                    editText.selectAll();
                    // The keyboard is requested only when a view already has focus and the
                    // activity is present and not finishing. Otherwise no keyboard call is made.
                    View currentFocus = renameDialog.getCurrentFocus();
                    if (currentFocus != null) {
                        if (downViewHolder.videoFrag.getActivity() != null && !downViewHolder.videoFrag.getActivity().isFinishing()) {
                            ((InputMethodManager) downViewHolder.videoFrag.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                                    currentFocus, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                    // The close icon gets this class in mode 5, which takes the default branch,
                    // bound to the rename dialog rather than the menu.
                    imageView.setOnClickListener(new VideoMenuClickListener(downViewHolder, renameDialog, 5));
                    // Submit goes to MultiActionClickListener mode 2, which receives the holder,
                    // the edit text and the rename dialog.
                    textView.setOnClickListener(new MultiActionClickListener(downViewHolder, editText, renameDialog, 2));
                    renameDialog.show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3:
                Objects.requireNonNull(downViewHolder);
                dialog.dismiss();
                // Modes 3 and 4 do nothing further when the fragment has no activity or the
                // activity is finishing.
                if (!(downViewHolder.videoFrag.getActivity() == null || downViewHolder.videoFrag.getActivity().isFinishing())) {
                    builder = new AlertDialog.Builder(downViewHolder.videoFrag.getActivity());
                    builder.setTitle(downViewHolder.videoFrag.getResources().getString(R.string.download_path));
                    builder.setMessage(String.valueOf(downViewHolder.downloadInfo.getFilePath()));
                    // OK hands the menu dialog to DeleteVideoClickListener mode 1, which only
                    // dismisses it; no file is deleted.
                    builder.setPositiveButton("OK", new DeleteVideoClickListener(dialog, 1));
                    builder.setNegativeButton("COPY", new CopyPathClickListener(downViewHolder, dialog));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setOnShowListener(new DialogButtonColorListener(alertDialog, 1));
                    alertDialog.show();
                    return;
                }
                return;
            case 4:
                Objects.requireNonNull(downViewHolder);
                dialog.dismiss();
                if (!(downViewHolder.videoFrag.getActivity() == null || downViewHolder.videoFrag.getActivity().isFinishing())) {
                    // Sharing needs both a downloadInfo and a file path; without them mode 4
                    // returns without doing anything.
                    if (!(downViewHolder.downloadInfo == null || downViewHolder.downloadInfo.getFilePath() == null)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            File file = new File(downViewHolder.downloadInfo.getFilePath());
                            // From API 24 (N) on, the file is exposed through FileProvider under
                            // this authority, which must match a provider declared for the app.
                            // Older versions use a plain file URI.
                            Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(downViewHolder.videoFrag.getActivity(),
                                    "pridatix.india.independenceday2018.status.provider", file) : Uri.fromFile(file);
                            intent.setType(downViewHolder.downloadInfo.getName().endsWith(".mp4") ? "video/mp4" : "*/*");
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    downViewHolder.downloadInfo.getName() + "\n\n" + downViewHolder.downloadInfo.getUrl());
                            // The ClipData carries the same
                            // URI so the read grant reaches the app picked in the chooser.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setClipData(ClipData.newUri(downViewHolder.videoFrag.getActivity().getContentResolver(),
                                    downViewHolder.videoFrag.getActivity().getString(R.string.app_name), fileUri));
                            downViewHolder.videoFrag.getActivity().startActivity(Intent.createChooser(intent, downViewHolder.videoFrag.getString(R.string.share)));
                            return;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                return;
            // Mode 5, and any other value, runs here without a null check on the holder. The
            // keyboard is hidden before the dialog is dismissed.
            default:
                UtilsDataVID.hideOnScreenKeyboard((AppCompatActivity) downViewHolder.videoFrag.getActivity());
                dialog.dismiss();
                return;
        }
    }

    public VideoMenuClickListener(DownViewHolder downViewHolder, Dialog dialog, int mode) {
        this.mode = mode;
        this.downViewHolder = downViewHolder;
        this.dialog = dialog;
    }
}

/*
 * Handles the delete button of a saved-file row. It deletes the file behind the row's status and,
 * on success, drops that entry from the adapter's list and refreshes the list. A toast shows the
 * outcome either way.
 */
package app.status.tasks;

import android.view.View;
import android.widget.Toast;

import pridatix.india.independenceday2018.status.Adapters.SavedFilesAdapter;
import pridatix.india.independenceday2018.status.Models.ModelStatus;

import java.util.Objects;

public final class DeleteFileListener implements View.OnClickListener {
    // The adapter that set this listener on one of its rows.
    public final SavedFilesAdapter adapter;
    public final ModelStatus status;
    public final int position;

    public DeleteFileListener(SavedFilesAdapter adapter, ModelStatus status, int position) {
        this.adapter = adapter;
        this.status = status;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(adapter);
        String message;
        // The list and adapter change only when the file delete returns true; position is the
        // index captured when the listener was created.
        if (status.getFileStatus().delete()) {
            adapter.statuses.remove(position);
            adapter.notifyDataSetChanged();
            message = "File Deleted";
        } else {
            message = "Unable to Delete File";
        }
        Toast.makeText(adapter.context, message, Toast.LENGTH_SHORT).show();
    }
}

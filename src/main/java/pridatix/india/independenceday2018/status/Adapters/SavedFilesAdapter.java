package pridatix.india.independenceday2018.status.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.status.tasks.DeleteFileListener;

import pridatix.india.independenceday2018.status.Models.ModelStatus;
import pridatix.india.independenceday2018.status.R;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists already-saved statuses. The save button doubles as delete, and share is always offered.
 */
public class SavedFilesAdapter extends RecyclerView.Adapter<ItemDataViewHolder> {

    public Context context;
    public final List<ModelStatus> statuses;

    public SavedFilesAdapter(List<ModelStatus> statuses) {
        this.statuses = statuses;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    /**
     * context is only set in onCreateViewHolder, which always runs before a holder can be bound.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemDataViewHolder holder, int position) {

        //when the status is saved eliminate the save option and replace it with delete

        holder.saveButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.delete_data));

        // Both buttons are forced visible on every bind, since this list never hides either.
        holder.shareButton.setVisibility(View.VISIBLE);
        holder.saveButton.setVisibility(View.VISIBLE);

        // The delete listener below gets this bind-time position, not one read at click time.
        ModelStatus status = statuses.get(position);

        // Statuses flagged isStatusApi30 are read through their document Uri, others through a
        // plain File.
        if (status.isStatusApi30()) {
            Glide.with(context).load(status.getDocumentDataFile().getUri()).into(holder.thumbnailView);
        } else {
            Glide.with(context).load(status.getFileStatus()).into(holder.thumbnailView);
        }

        //delete the status when saved
        holder.saveButton.setOnClickListener(new DeleteFileListener(this, status, position));


        //share the status
        holder.shareButton.setOnClickListener(new SavedFileActionListener(this, status, 0));


        //full Screen
        holder.thumbnailView.setOnClickListener(new SavedFileActionListener(this, status, 1));

    }

    @NonNull
    @Override
    public ItemDataViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Captured here because binding needs a context and the constructor takes none.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.wa_saved_files, viewGroup, false);
        return new ItemDataViewHolder(view);
    }
}

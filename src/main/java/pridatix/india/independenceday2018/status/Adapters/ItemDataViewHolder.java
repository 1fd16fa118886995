/*
 * Holds the thumbnail, save and share image views of one status row, found by id once when the row
 * is created, and shared by the saved-files, video and image adapters.
 */
package pridatix.india.independenceday2018.status.Adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import pridatix.india.independenceday2018.status.R;

public class ItemDataViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnailView;
    public ImageView saveButton;

    public ImageView shareButton;

    public ItemDataViewHolder(@NonNull View itemView) {
        super(itemView);
        thumbnailView = itemView.findViewById(R.id.ivThumbnail);
        saveButton = itemView.findViewById(R.id.save);
        shareButton = itemView.findViewById(R.id.share);

    }
}

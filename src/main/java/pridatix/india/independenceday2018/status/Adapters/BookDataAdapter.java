/*
 * Shows a list of bookmarks as rows with a title, a URL line and a Glide-loaded thumbnail. It
 * reports user actions to one registered OnItemClickListener as a (position, action) pair: action
 * 0 for a tap on the row, and 32 for the single "delete" entry in the settings popup. Until
 * setOnItemClickListener is called, both taps do nothing. Item ids are simply row positions.
 */
package pridatix.india.independenceday2018.status.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import pridatix.india.independenceday2018.status.Models.ModelBookmark;
import pridatix.india.independenceday2018.status.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class BookDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as passed in, not copied, so the caller's later edits show up in getItemCount and the
     * next bind.
     */
    public final List<ModelBookmark> bookmarks;
    public final Context context;
    public OnItemClickListener onItemClickListener;

    public BookDataAdapter(Activity activity, List<ModelBookmark> bookmarks) {
        // The activity's base context is used for both Glide loads and the popup menu.
        this.context = activity.getBaseContext();
        this.bookmarks = bookmarks;
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids follow positions rather than particular bookmarks.
        return position;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // onCreateViewHolder always returns a BookViewHolder, so every row created here passes
        // this check.
        if (holder instanceof BookViewHolder) {
            ModelBookmark model = this.bookmarks.get(i);

            BookViewHolder view_holder = (BookViewHolder) holder;
            view_holder.titleView.setText(model.getTitleBook());
            view_holder.urlView.setText(model.getUrlBook());

            Glide.with(this.context).load(model.getImgDataBook()).into(view_holder.thumbView);

            // Set again on every bind, replacing the listener a recycled row carried for its old
            // bookmark.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BookDataAdapter.this.onItemClickListener != null) {
                        // The position is read when the click happens rather than taken from the
                        // bound index i, so it reflects any moves since binding.
                        BookDataAdapter.this.onItemClickListener.onItemClick(holder.getAdapterPosition(), 0);
                    }
                }
            });

            view_holder.settingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup and its single menu item are built fresh on each click, anchored
                    // under the settings icon.
                    PopupMenu popupMenu = new PopupMenu(BookDataAdapter.this.context, view_holder.settingsView);
                    popupMenu.getMenu().add(BookDataAdapter.this.context.getString(R.string.delete));
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (BookDataAdapter.this.onItemClickListener != null) {
                                // Action 32 tells the listener that the delete entry was picked,
                                // as opposed to 0 for a plain row tap.
                                BookDataAdapter.this.onItemClickListener.onItemClick(holder.getAdapterPosition(), 32);
                            }

                            // Returning true marks the menu click as handled.
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new BookViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_bookmark_view, viewGroup, false));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The receiver gets the adapter position plus an action code: 0 for a row tap, 32 for the
     * delete menu item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int action);
    }


    /**
     * Looks up the four child views by id once per inflated row, so binds only assign values.
     */
    public static final class BookViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView urlView;

        public final ImageView settingsView;
        public final ImageView thumbView;

        public BookViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.txtTitle);
            this.urlView = view.findViewById(R.id.txtUrl);
            this.thumbView = view.findViewById(R.id.imgThumb);
            this.settingsView = view.findViewById(R.id.imgSettings);
        }
    }
}

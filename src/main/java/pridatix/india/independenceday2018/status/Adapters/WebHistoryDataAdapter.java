/*
 * Keeps the history list it is given and shows one row per entry, inflated by onCreateViewHolder
 * into a HistoryViewHolder and filled by onBindViewHolder. Binding sets the texts, loads the icon
 * through Glide and attaches two click handlers. Both handlers forward to the one
 * OnItemClickListener, so nothing happens on a click until setItemClickListener has been called.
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

import pridatix.india.independenceday2018.status.Models.ModelHistory;
import pridatix.india.independenceday2018.status.R;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists visited pages with title, URL and icon. A row tap reports operation 0; the row menu
 * reports 21 (open in new tab), 22 (share), 23 (copy link) and 24 (delete), each as
 * (position, operation).
 */
public class WebHistoryDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These codes are also the popup menu's item ids, so the id the menu returns is passed on
     * unchanged; 0 is kept apart for the plain row tap.
     */
    public static final int OPEN_NEW_TAB = 21;
    public static final int SHARE = 22;
    public static final int COPY_LINK = 23;
    public static final int DELETE = 24;

    /**
     * Read directly by getItemCount and binding, so a caller that edits this list must notify the
     * adapter before the rows change.
     */
    public final List<ModelHistory> historyItems;
    public final Context context;
    /**
     * May stay null; each handler checks it and then ignores the click.
     */
    public OnItemClickListener itemClickListener;

    /**
     * The activity is the context for Glide, the popup menu and string lookups.
     */
    public WebHistoryDataAdapter(Activity activity, List<ModelHistory> historyItems) {
        this.context = activity;
        this.historyItems = historyItems;
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, e.g. the third row has id 2, so an id does not follow an entry
        // when the list shifts.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        ModelHistory model = historyItems.get(i);
        // This cast holds because onCreateViewHolder creates only HistoryViewHolder.
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        viewHolder.titleView.setText(model.getTitleHistory());
        viewHolder.urlView.setText(model.getUrlHistory());

        Glide.with(context).load(model.getImgDataHistory()).into(viewHolder.thumbView);

        // The position is read at click time, so it follows moves since binding; it is -1 when
        // the row is no longer attached.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition(), 0);
                }
            }
        });

        viewHolder.settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each entry's item id is the operation it reports.
                PopupMenu popupMenu = new PopupMenu(context, viewHolder.settingsView);
                popupMenu.getMenu().add(0, OPEN_NEW_TAB, 0, "Open in new tab");
                popupMenu.getMenu().add(0, SHARE, 1, context.getString(R.string.share));
                popupMenu.getMenu().add(0, COPY_LINK, 2, "Copy link");
                popupMenu.getMenu().add(0, DELETE, 3, context.getString(R.string.delete));
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (itemClickListener != null) {
                            // A menu click reports the same row position as a tap, paired with the
                            // chosen operation code.
                            itemClickListener.onItemClick(holder.getAdapterPosition(), menuItem.getItemId());
                        }
                        // Returning true marks the menu click handled even when no listener is
                        // set.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false leaves attaching to RecyclerView; the parent only supplies layout params.
        return new HistoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_bookmark_view, viewGroup, false));
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * One callback serves every action, so the receiver branches on the operation code.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int operation);
    }

    /**
     * Same row as a bookmark: title, URL, icon and the menu button.
     */
    public static final class HistoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView urlView;
        public final ImageView thumbView;
        public final ImageView settingsView;

        /**
         * The view ids come from user_bookmark_view.
         */
        public HistoryViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.txtTitle);
            this.urlView = view.findViewById(R.id.txtUrl);
            this.thumbView = view.findViewById(R.id.imgThumb);
            this.settingsView = view.findViewById(R.id.imgSettings);
        }
    }
}

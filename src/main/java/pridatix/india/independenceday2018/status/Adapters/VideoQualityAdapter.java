/*
 * Lists the available video links as selectable quality rows. A selected link is drawn on a dark
 * background with white text and a check icon. The title shows a resolution built from width and
 * height, or "Checking…" while these are unknown, and a stored local quality overrides it. The
 * size shows the stored local size. When the size is missing or reads "- - -", a new thread runs
 * VideoMetadataLoader with the adapter, link, holder, URL, guessed file name and position. Row
 * taps go to ItemActionClickListener with code 1, and setItemClickListener registers the outward
 * callback.
 */
package pridatix.india.independenceday2018.status.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.status.tasks.VideoMetadataLoader;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import java.util.HashMap;
import java.util.List;

public class VideoQualityAdapter extends RecyclerView.Adapter<VideoQualityAdapter.VideoQualityViewHolder> {

    public final HashMap<Integer, String> fileNames = new HashMap<>();
    public String selectedQuality = "";
    /**
     * Held by reference; getItemCount and binds read the caller's current list.
     */
    public List<UrlDataModel.VideoDataLinks> links;
    public OnItemClickListener itemClickListener;
    public AppCompatActivity activity;

    public VideoQualityAdapter(AppCompatActivity activity, List<UrlDataModel.VideoDataLinks> videoDataLinks) {
        this.activity = activity;
        this.links = videoDataLinks;
    }

    @Override
    public int getItemCount() {
        return this.links.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(VideoQualityViewHolder holder, int position) {

        // The local variable hides the field of the same name; from here on it is the single link
        // for this row.
        UrlDataModel.VideoDataLinks links = this.links.get(position);

        //status of the video links as weather it is selected to download/ share or not
        if (links.isVideoSelected()) {
            // Background, text colours and icon are set in both branches, so a recycled row never
            // keeps the previous row's selection look.
            holder.containerLayout.setBackgroundResource(R.drawable.round_4x_view_dark);
            holder.titleView.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
            holder.sizeView.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
            holder.checkIcon.setImageResource(R.drawable.quality_select);
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(this.activity, R.color.grey_60));
            holder.sizeView.setTextColor(ContextCompat.getColor(this.activity, R.color.grey_60));
            holder.containerLayout.setBackgroundResource(R.drawable.round_4x_view);
            holder.checkIcon.setImageResource(R.drawable.quality_unselect);
        }

        //check if the video is local or not
        String url = null;
        // For remote links the preview image link is preferred; a null or empty one falls back to
        // the video URL.
        if (!links.isThatLocalVideo()) {
            String qualityText;
            url = links.getVideoLinkImage();


            if ((url == null ) || url.isEmpty()) {
                url = links.getVideoLinkUrl();
            }

            //without a known width and height show a placeholder
            if ((links.getVideoLinkWidth() == null) || (links.getVideoLinkHeight() == null) || links.getVideoLinkWidth() <= 0 || links.getVideoLinkHeight() <= 0) {
                // Null, zero or negative dimensions give the placeholder; for example, width 1280
                // with height null shows "Checking…".
                qualityText = "Checking\u2026";
            } else {
                //put the width and height of video here
                qualityText = UtilsDataVID.loadVideoResUtil(this.activity, links.getVideoLinkWidth(), links.getVideoLinkHeight());
            }
            // Set before the local-quality check below, which may replace it.
            holder.titleView.setText(qualityText);
        } else {
            // Local videos use their own URL and get no resolution title here.
            url = links.getVideoLinkUrl();
        }

        //put the quality of the video here
        if (!links.getLocalFileQuality().isEmpty()) {
            // A non-empty local quality overrides the resolution or placeholder text set above.
            holder.titleView.setText(links.getLocalFileQuality());
        }


        if (!links.getLocalFileSize().isEmpty()) {
            // A non-empty stored size is shown right away; the check below decides whether a
            // lookup is still needed.
            holder.sizeView.setText(links.getLocalFileSize());
        }


        // The name is guessed from the URL alone, with no content-disposition or MIME type.
        String guessedFileName = URLUtil.guessFileName(links.getVideoLinkUrl(), null, null);
        // Starts a lookup when no size is stored, the view is empty, or it reads "- - -"; for
        // example, a stored size of "- - -" is copied into the view above, matches here, and
        // starts a thread.
        if(links.getLocalFileSize().isEmpty() || ( holder.sizeView.getText().toString().isEmpty()) || (holder.sizeView.getText().toString().equalsIgnoreCase("- - -"))) {
            Thread thread = new Thread(

                    new VideoMetadataLoader(this, links, holder, url, guessedFileName, position)
            );
            // A new thread is started on each qualifying bind, so rebinding the same row can start
            // another.
            thread.start();
        }
        else{
            if (!links.getLocalFileSize().isEmpty()) {
                holder.sizeView.setText(links.getLocalFileSize());
            }
        }
        // Code 1 tells the shared click listener that this is a quality row; it receives the
        // holder rather than the link.
        holder.itemView.setOnClickListener(new ItemActionClickListener(this, holder, 1));


    }

    @Override
    public VideoQualityViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it.
        return new VideoQualityViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_video_quality, viewGroup, false));
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }



    /**
     * Receives the tapped view, its position and a video name.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, String videoName);
    }

    /**
     * Looks up the title, size, container and check icon once per inflated row.
     */
    public static final class VideoQualityViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public final TextView sizeView;
        public final LinearLayout containerLayout;

        public final ImageView checkIcon;

        public VideoQualityViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.txtQuality);
            this.sizeView = view.findViewById(R.id.txtSize);
            this.containerLayout = view.findViewById(R.id.lins);
            this.checkIcon = view.findViewById(R.id.ivCheck);
        }
    }
}

/*
 * Shows a list of BookEntity items as video grid cells, reusing BookAdapter's ItemViewHolder for
 * the store_end_level_video_grid_view_item layout. onCreateViewHolder inflates a cell.
 * onBindViewHolder fills it through the holder's bind, then blanks both price texts and hides the
 * overflow menu and progress. A tap on the cell passes that cell's item to the listener.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.BookEntity;
import com.sebt.courses.R;

import java.util.ArrayList;

/** A grid of the user's videos; a tap hands the video to the listener to play. */
public class VideoAdapter extends RecyclerView.Adapter<BookAdapter.ItemViewHolder> {

    public interface OnVideoClickListener {
        void onVideoClick(BookEntity book);
    }

    private final Activity activity;
    /**
     * The constructor keeps this list by reference rather than a copy. getItemCount and
     * onBindViewHolder read it directly, so changes show once the adapter is notified.
     */
    private final ArrayList<BookEntity> videos;
    private final OnVideoClickListener listener;

    public VideoAdapter(Activity activity, ArrayList<BookEntity> videos, OnVideoClickListener listener) {
        this.activity = activity;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public BookAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.store_end_level_video_grid_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookAdapter.ItemViewHolder holder, int position) {
        BookEntity video = videos.get(position);
        holder.bind(video, activity.getString(R.string.currency_symbol));
        // The price texts are cleared after bind, so no price text that bind set stays on a video
        // cell.
        holder.mrpText.setText("");
        holder.priceText.setText("");
        holder.overflowMenu.setVisibility(View.GONE);
        holder.loadingProgress.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onVideoClick(video));
    }
}

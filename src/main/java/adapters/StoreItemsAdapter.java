/*
 * Drives HomeItemsFragment's store grid with BookAdapter's cell holder and layout. The price is
 * prefixed with the currency_symbol string resource, and the overflow menu is always hidden. When
 * the last cell binds and the page is full, the adapter creates the fragment's ItemsLoadTask,
 * stores it in fragment.loadTask and starts it.
 */
package adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.BookEntity;
import com.sebt.courses.R;

import java.util.ArrayList;

import store.items.HomeItemsFragment;

/**
 * The store grid of HomeItemsFragment: binding the last row of a full page starts the
 * fragment's load of the next page of 12. A tap hands the item to the listener.
 */
public class StoreItemsAdapter extends RecyclerView.Adapter<BookAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BookEntity book);
    }

    /** Set while a next page loads; the fragment clears it when the page arrives. */
    public static boolean isLoadingMore = false;

    private final Activity activity;
    private final ArrayList<BookEntity> items;
    private final OnItemClickListener listener;
    private final HomeItemsFragment fragment;

    public StoreItemsAdapter(Activity activity, ArrayList<BookEntity> items, OnItemClickListener listener, HomeItemsFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.fragment = fragment;
    }

    public void addItems(ArrayList<BookEntity> books) {
        // The constructor's list is grown in place and the whole grid is redrawn.
        items.addAll(books);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BookAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.store_end_level_video_grid_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookAdapter.ItemViewHolder holder, int position) {
        BookEntity book = items.get(position);
        holder.bind(book, activity.getString(R.string.currency_symbol));
        holder.overflowMenu.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(book));
        // Reset on every bind because holders are reused.
        holder.loadingProgress.setVisibility(View.GONE);
        // Same rule as BookAdapter, but with the fragment's skip as the offset. For example, skip
        // 0 with 12 items starts a load, while 11 items do not.
        if (position == items.size() - 1 && !isLoadingMore && items.size() >= fragment.getSkip() + 12) {
            isLoadingMore = true;
            holder.loadingProgress.setVisibility(View.VISIBLE);
            // The task is built as an inner class of this fragment and stored in loadTask before
            // it starts, with an empty string as its single argument.
            fragment.loadTask = fragment.new ItemsLoadTask();
            fragment.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }
}

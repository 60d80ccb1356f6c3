/*
 * Shows book entities as store grid cells and asks its listener for the next page when the last
 * cell binds. Paging state is held in two places: the listener's skip count, and the static
 * isLoadingMore flag. Because the flag is static, every BookAdapter shares it. This adapter sets
 * the flag, and new books arrive through addItems. The cell drawing in ItemViewHolder.bind is also
 * used by StoreItemsAdapter.
 */
package adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.sebt.courses.R;

import java.util.ArrayList;

import images.ImagePlaceholderOptions;

/**
 * A grid of store items, paged by 12: binding the last row of a full page asks the listener for
 * the next one. A tap hands the item to the listener.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.ItemViewHolder> {

    public interface CourseItemListener {
        /** Offset of the page last requested. */
        int getSkipCount();

        /**
         * Called from binding with true when a next page is wanted.
         */
        void loadItems(boolean loadingMore);

        void onItemClick(BookEntity book);
    }

    /** Set while a next page loads; the listener clears it when the page arrives. */
    public static boolean isLoadingMore = false;

    private final Context context;
    private final ArrayList<BookEntity> items;
    private final String currency;
    private final boolean showOverflowMenu;
    private final CourseItemListener listener;

    public BookAdapter(Context context, ArrayList<BookEntity> items, String currency, boolean showOverflowMenu, CourseItemListener listener) {
        this.context = context;
        this.items = items;
        this.currency = currency;
        this.showOverflowMenu = showOverflowMenu;
        this.listener = listener;
    }

    /**
     * The list given to the constructor is kept and grown in place, so the caller's list grows
     * too, and the whole grid is redrawn.
     */
    public void addItems(ArrayList<BookEntity> books) {
        items.addAll(books);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.store_end_level_video_grid_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        BookEntity book = items.get(position);
        holder.bind(book, currency);
        // The spinner is reset to hidden on every bind because holders are reused; only the cell
        // that starts a load shows it.
        holder.overflowMenu.setVisibility(showOverflowMenu ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(book));
        holder.loadingProgress.setVisibility(View.GONE);
        // A next page is requested only when three things hold: the last cell is binding, no load
        // is running, and the list reaches the requested offset plus one page of 12. With skip 12,
        // 24 items start a load but 20 do not, so a page shorter than 12 never triggers another.
        if (position == items.size() - 1 && !isLoadingMore && items.size() >= listener.getSkipCount() + 12) {
            // Set before the request, so rebinding the last cell while the page loads does not ask
            // again.
            isLoadingMore = true;
            holder.loadingProgress.setVisibility(View.VISIBLE);
            listener.loadItems(true);
        }
    }

    /** One grid cell: thumbnail, title and price (the MRP struck through when discounted). */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView mrpText;
        final TextView priceText;
        final TextView titleText;
        final ImageView thumbnailImage;
        final ImageView overflowMenu;
        final ProgressBar loadingProgress;

        public ItemViewHolder(View view) {
            super(view);
            mrpText = view.findViewById(R.id.mrp_store_item);
            priceText = view.findViewById(R.id.price_store_item);
            titleText = view.findViewById(R.id.store_item_title);
            thumbnailImage = view.findViewById(R.id.img_store_item);
            overflowMenu = view.findViewById(R.id.store_item_overflow_menu);
            loadingProgress = view.findViewById(R.id.small_progress_bar);
        }

        public void bind(BookEntity book, String currency) {
            titleText.setText(book.getTitle());
            // A price or MRP of exactly "0" shows as free with an empty MRP, whatever the
            // discount.
            if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
                mrpText.setText("");
                priceText.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.free, "free"));
            } else if (Double.parseDouble(book.getDiscount()) > 0) {
                mrpText.setText(currency + book.getMrp());
                priceText.setText(currency + book.getPrice());
            } else {
                mrpText.setText("");
                priceText.setText(currency + book.getPrice());
            }
            // The strike-through is set or cleared on every bind because paint flags persist on a
            // reused TextView. It follows the discount alone, so a free item with a discount still
            // carries the flag on its empty MRP text.
            mrpText.setPaintFlags(Double.parseDouble(book.getDiscount()) > 0 ? mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : mrpText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // Shows the default placeholder while the thumbnail loads.
            Glide.with(thumbnailImage).load(book.getThumbnailUrl()).apply(ImagePlaceholderOptions.defaults()).into(thumbnailImage);
        }
    }
}

/*
 * Feeds a ViewPager one page per Asset: instantiateItem inflates a page, hands the asset's URL to
 * ImageLoader for the page's image view, adds the page to the container and returns that same view
 * as the page key, which isViewFromObject and destroyItem later cast back to LinearLayout.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import app.content.ImageLoader;
import models.Asset;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.List;
import java.util.Objects;

public class ImageSliderAdapter extends PagerAdapter {
    Context context;
    List<Asset> items;
    LayoutInflater inflater;

    public ImageSliderAdapter(Context context, List<Asset> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads the list on each call, so the pager sees its current size; after the list changes,
        // notifyDataSetChanged must be called.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast requires the inflated page root to be a LinearLayout, or it throws
        // ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(LayoutIds.item_image, container, false);
        AppCompatImageView imageView = view.findViewById(ViewIds.iv_image);
        ImageLoader.instance.load(imageView, items.get(position).getUrl(), null, null, null);
        Objects.requireNonNull(container).addView(view);
        return view;
    }
}

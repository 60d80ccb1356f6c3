package images;

import com.bumptech.glide.request.RequestOptions;
import com.sebt.courses.R;

/** What a store thumbnail shows while it loads or when it has none. */
public class ImagePlaceholderOptions {

    public static RequestOptions defaults() {
        return new RequestOptions().placeholder(R.drawable.ic_item_placeholder).error(R.drawable.ic_item_placeholder);
    }
}

/*
 * One listener can serve many store item views, and each click pops up a one-entry menu anchored
 * to the clicked view. The item is read from the view's tag at each click, so re-tagging a
 * recycled view changes which item is added. Choosing the entry calls OrderHelper.addToCart and
 * then asks the activity to rebuild its options menu.
 */
package listeners;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.sebt.courses.R;

import utils.OrderHelper;

/** A store item's overflow menu (the item is the view's tag): add it to the cart. */
public class StoreItemMenuClickListener implements View.OnClickListener {
    private final Activity activity;

    public StoreItemMenuClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BookEntity book = (BookEntity) view.getTag();
        PopupMenu menu = new PopupMenu(activity, view);
        menu.getMenu().add(ApplicationLevel.getInstance().getLocalizedString(R.string.add_to_cart, "add_to_cart"));
        menu.setOnMenuItemClickListener(item -> {
            OrderHelper.addToCart(book, activity, false);
            // Makes the activity rebuild its options menu after the cart has changed.
            activity.invalidateOptionsMenu();
            return true;
        });
        menu.show();
    }
}

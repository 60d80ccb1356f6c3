package utils;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;

import store.items.CartDialog;

/** Puts store items in the cart, which the cart dialog lists and buys from. */
public class OrderHelper {

    public static ShoppingCartOrderEntity toOrderItem(BookEntity book) {
        return new ShoppingCartOrderEntity(book.getBookId(), book.getProductType(), book.getTitle(),
                book.getCategory(), book.getPrice(), book.getMrp(), book.getBookJsonObject());
    }

    /** Adds the item once (a second add of the same item changes nothing); openCart then shows the cart. */
    public static void addToCart(BookEntity book, Activity activity, boolean openCart) {
        boolean inCart = false;
        for (ShoppingCartOrderEntity item : CartDialog.getInstance().getCartItems()) {
            inCart |= item.getItemId().equals(book.getBookId());
        }
        if (!inCart) {
            CartDialog.getInstance().getCartItems().add(toOrderItem(book));
        }
        if (openCart) {
            CartDialog.getInstance().show(((AppCompatActivity) activity).getSupportFragmentManager(), "Order Dialog Fragment");
        }
    }
}

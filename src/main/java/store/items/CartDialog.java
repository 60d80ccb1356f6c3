/*
 * Lists the static cart list in a dialog, one inflated row per item with its name, price and a buy
 * button. Every CartDialog reads and exposes that same static list. Items added through
 * getCartItems on any instance appear in the next dialog built.
 */
package store.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.SingleClickCheckoutActivity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.sebt.courses.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: the items added from the store pages, one row each with its price, a buy button
 * that checks the item out on its own (single-click checkout, extra ITEM).
 */
public class CartDialog extends DialogFragment {
    private static final List<ShoppingCartOrderEntity> cartItems = new ArrayList<>();

    /** A dialog over the one cart the app keeps. */
    public static CartDialog getInstance() {
        return new CartDialog();
    }

    public List<ShoppingCartOrderEntity> getCartItems() {
        // Returns the live list, not a copy, so changes through it change the shared cart.
        return cartItems;
    }

    public boolean isCartEmpty() {
        return cartItems.isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cart, container, false);
        LinearLayout rows = view.findViewById(R.id.cart_items);
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        String currency = getString(R.string.currency_symbol);
        // The loop goes over a copy, so a change to the cart while rows are built cannot break it.
        for (ShoppingCartOrderEntity item : new ArrayList<>(cartItems)) {
            View row = inflater.inflate(R.layout.cart_item, rows, false);
            ((TextView) row.findViewById(R.id.cart_item_name)).setText(item.getItemName());
            ((TextView) row.findViewById(R.id.cart_item_price)).setText(currency + item.getSubTotal());
            TextView buy = row.findViewById(R.id.cart_item_buy);
            buy.setText(appLevel.getLocalizedString(R.string.buy, "buy"));
            buy.setOnClickListener(v -> {
                // Checkout gets only this item, not the whole cart, and the dialog closes as the
                // checkout starts.
                startActivity(new Intent(requireContext(), SingleClickCheckoutActivity.class).putExtra("ITEM", item));
                dismiss();
            });
            rows.addView(row);
        }
        return view;
    }
}

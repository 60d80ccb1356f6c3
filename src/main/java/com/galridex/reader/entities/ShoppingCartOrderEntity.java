package com.galridex.reader.entities;

import java.io.Serializable;

/** One store item as it is ordered: what the cart holds and the checkout buys (extra ITEM). */
public class ShoppingCartOrderEntity implements Serializable {
    private final String itemId;
    private final String itemType;
    private final String itemName;
    private final String category;
    private final String subTotal;
    private final String mrp;
    private final String itemJsonObject;

    public ShoppingCartOrderEntity(String itemId, String itemType, String itemName, String category,
                                   String subTotal, String mrp, String itemJsonObject) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.itemName = itemName;
        this.category = category;
        this.subTotal = subTotal;
        this.mrp = mrp;
        this.itemJsonObject = itemJsonObject;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public String getCategory() {
        return category;
    }

    /** The price paid, as text, for example "499.0". */
    public String getSubTotal() {
        return subTotal;
    }

    public String getMrp() {
        return mrp;
    }

    /** The item as the store sent it, JSON text. */
    public String getItemJsonObject() {
        return itemJsonObject;
    }
}

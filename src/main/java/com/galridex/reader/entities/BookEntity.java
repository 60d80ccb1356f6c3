/*
 * Holds one list item's fields as text, all set once through the single constructor and read
 * through getters. The store's raw JSON is kept alongside for anything the fields leave out. Being
 * Serializable, the entity can be put in an Intent or Bundle.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** One store or library item (course, e-book, package, assessment or video) as the lists show it. */
public class BookEntity implements Serializable {
    /**
     * These defaults are always overwritten by the only constructor, so a null argument leaves its
     * field null rather than "" or "0".
     */
    public String bookId = "";
    String title = "";
    String author = "";
    String publisher = "";
    /**
     * Prices, discount and question count are kept as text, so callers must parse them before any
     * arithmetic.
     */
    String price = "0";
    String mrp = "0";
    String discount = "0";
    String description = "";
    String thumbnailUrl = "";
    String webUrlId = "";
    String productType = "";
    String bookType = "";
    String videoUrl = "";
    String category = "";
    String totalQuestionCount = "0";
    boolean productVariant;
    /** The item as the store sent it, JSON text. */
    String bookJsonObject = "{}";

    public BookEntity(String bookId, String title, String author, String publisher, String price, String mrp,
                      String discount, String description, String thumbnailUrl, String webUrlId, String productType,
                      String videoUrl, String category, String totalQuestionCount, boolean productVariant,
                      String bookJsonObject) {
        this.bookId = bookId;
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.price = price;
        this.mrp = mrp;
        this.discount = discount;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.webUrlId = webUrlId;
        this.productType = productType;
        // bookType has no parameter of its own and is always set to the product type, so
        // getBookType and getProductType return the same value.
        this.bookType = productType;
        this.videoUrl = videoUrl;
        this.category = category;
        this.totalQuestionCount = totalQuestionCount;
        this.productVariant = productVariant;
        this.bookJsonObject = bookJsonObject;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPrice() {
        return price;
    }

    public String getMrp() {
        return mrp;
    }

    /** Percent off the MRP, as text. */
    public String getDiscount() {
        return discount;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getWebUrlId() {
        return webUrlId;
    }

    public String getProductType() {
        return productType;
    }

    public String getBookType() {
        return bookType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public boolean isProductVariant() {
        return productVariant;
    }

    public String getBookJsonObject() {
        return bookJsonObject;
    }
}

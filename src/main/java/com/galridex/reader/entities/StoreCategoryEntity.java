package com.galridex.reader.entities;

import java.io.Serializable;

/** One sub-category of a store or library level: its title and how many items it holds. */
public class StoreCategoryEntity implements Serializable {
    private String title = "";
    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

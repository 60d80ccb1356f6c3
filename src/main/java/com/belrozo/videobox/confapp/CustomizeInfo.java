package com.belrozo.videobox.confapp;

import java.io.Serializable;

/** A disclaimer that the engine asks the user to read: its kind (1 before sign-in), title and text. */
public class CustomizeInfo implements Serializable {
    private int type;
    private final String title;
    private final String description;

    public CustomizeInfo(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}

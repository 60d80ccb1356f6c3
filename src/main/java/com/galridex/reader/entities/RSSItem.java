/*
 * Holds one article's fields, which start null, false or 0 until their setters are called. Being
 * Serializable, an item can be put in an Intent or Bundle.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** A news or blog article: its link, texts, date and cover picture size. */
public class RSSItem implements Serializable {
    private String id;
    private String title;
    private String link;
    /**
     * deepLink and cleanRegex have getters but no setters, and no code in this class assigns them,
     * so they always read null.
     */
    private String deepLink;
    private String description;
    private String pubdate;
    /**
     * author can be stored through setAuthor, but this class offers no getter to read it back.
     */
    private String author;
    private String cleanRegex;
    private boolean cover;
    /**
     * A width or height of 0 means it was never set, so code that derives an aspect ratio from
     * them must guard against dividing by zero.
     */
    private int imgHeight;
    private int imgWidth;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCleanRegex() {
        return cleanRegex;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }
}

package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.Date;

/** A bookmark on a book's page: its server id, the page's document id, its label and date. */
public class BookmarkEntity implements Serializable {
    private String id;
    private String courseId;
    private String notes;
    private Date createdDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}

/*
 * Mutable data holder for a blog entry: an int id and five string fields, filled through setters
 * and read through getters. It does not implement Serializable, unlike Word or Lesson, so it
 * cannot be put into an intent as a Serializable extra.
 */
package com.alvatia.android.model;

public class Blog {
    private int id;
    private String title;
    private String subtitle;
    private String description;
    /**
     * image and data_url are plain strings, and nothing here checks their format.
     */
    private String image;
    private String data_url;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getData_url() {
        return data_url;
    }

    public void setData_url(String data_url) {
        this.data_url = data_url;
    }
}

/*
 * Serializable exercise record with an id, a title, a created string and its word list.
 * Serializing it works because Word also implements Serializable. The list is stored by reference,
 * not copied.
 */
package com.alvatia.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Exercise implements Serializable {
    private int id;
    private String title;
    private String created;
    private ArrayList<Word> word_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public ArrayList<Word> getWord_list() {
        return word_list;
    }

    public void setWord_list(ArrayList<Word> word_list) {
        this.word_list = word_list;
    }
}

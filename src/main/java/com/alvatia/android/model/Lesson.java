/*
 * Serializable lesson record with an id and number, a title, text fields, several media strings, a
 * DragNDrop block and an unlocked flag. Being Serializable lets it be passed whole in an intent,
 * which works only because DragNDrop is Serializable too.
 */
package com.alvatia.android.model;

import java.io.Serializable;

public class Lesson implements Serializable {
    private int id;
    /**
     * lesson_no is kept apart from id and has its own getter, while id can only be set.
     */
    private int lesson_no;
    private String title;
    private String description;
    private String transcript;
    private String image;
    private String song_preview;
    private String song;
    private String video;
    private String record;
    /**
     * This stays null unless setDragNDrop is called, and it is serialized along with the lesson.
     */
    private DragNDrop dragNDrop;
    /**
     * A new lesson starts with unlocked set to false until setUnlocked(true) is called.
     */
    private boolean unlocked;

    public void setId(int id) {
        this.id = id;
    }

    public int getLesson_no() {
        return lesson_no;
    }

    public void setLesson_no(int lesson_no) {
        this.lesson_no = lesson_no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSong_preview() {
        return song_preview;
    }

    public void setSong_preview(String song_preview) {
        this.song_preview = song_preview;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public DragNDrop getDragNDrop() {
        return dragNDrop;
    }

    public void setDragNDrop(DragNDrop dragNDrop) {
        this.dragNDrop = dragNDrop;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}

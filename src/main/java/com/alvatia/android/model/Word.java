/*
 * Serializable word record passed as ArrayList extras to the exercise and test screens. The test
 * compares button text with native_str, and speech results are matched against learn_str and
 * recognize.
 */
package com.alvatia.android.model;

import java.io.Serializable;

public class Word implements Serializable {
    private int id;
    private String native_str;
    private String learn_str;
    private String recognize;
    private String topic;
    /**
     * selected starts as false and result_val as 0 until their setters are called.
     */
    private boolean selected;
    private int result_val;

    public void setId(int id) {
        this.id = id;
    }

    public String getNative_str() {
        return native_str;
    }

    public void setNative_str(String native_str) {
        this.native_str = native_str;
    }

    public String getLearn_str() {
        return learn_str;
    }

    public void setLearn_str(String learn_str) {
        this.learn_str = learn_str;
    }

    public String getRecognize() {
        return recognize;
    }

    public void setRecognize(String recognize) {
        this.recognize = recognize;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getResult_val() {
        return result_val;
    }

    public void setResult_val(int result_val) {
        this.result_val = result_val;
    }
}

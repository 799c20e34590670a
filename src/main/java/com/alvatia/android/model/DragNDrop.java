/*
 * Serializable pair of task strings with two string columns, so a Serializable Lesson that holds
 * one can itself be serialized. Lists are stored and returned by reference, so changing a returned
 * list changes this object.
 */
package com.alvatia.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DragNDrop implements Serializable {
    private String task1;
    private String task2;
    private ArrayList<String> col1;
    private ArrayList<String> col2;

    public String getTask1() {
        return task1;
    }

    public void setTask1(String task1) {
        this.task1 = task1;
    }

    public String getTask2() {
        return task2;
    }

    public void setTask2(String task2) {
        this.task2 = task2;
    }

    public ArrayList<String> getCol1() {
        return col1;
    }

    public void setCol1(ArrayList<String> col1) {
        this.col1 = col1;
    }

    public ArrayList<String> getCol2() {
        return col2;
    }

    public void setCol2(ArrayList<String> col2) {
        this.col2 = col2;
    }
}

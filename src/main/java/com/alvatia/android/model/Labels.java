/*
 * Gson-mapped response holding a status code, a message and a list of string maps. @SerializedName
 * binds the capitalised JSON keys Status, Message and Labels to these lowercase fields.
 */
package com.alvatia.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Labels {

    @SerializedName("Status")
    private int status;

    @SerializedName("Message")
    private String message;

    @SerializedName("Labels")
    private List<Map<String, String>> labels;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Map<String, String>> getLabels() {
        return labels;
    }
}

/*
 * Plain user record with an id, username, email, language, a repetition count and a premium flag.
 * These fields line up with keys that AlvatiaPrefs stores.
 */
package com.alvatia.android.model;

public class User {
    private int id;
    private String username;
    private String email;
    private String language;
    /**
     * This defaults to 0. WordTestActivity reads its count from AlvatiaPrefs, not from here, and
     * raises values below 1 to 1.
     */
    private int repeatation;
    private boolean premium;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getRepeatation() {
        return repeatation;
    }

    public void setRepeatation(int repeatation) {
        this.repeatation = repeatation;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}

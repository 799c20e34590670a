/*
 * Wraps one private SharedPreferences file with typed getters and setters for the user's account,
 * settings, lesson progress and cached JSON strings. getInstance keeps one instance tied to the
 * application context and rebuilds it if a different application context is passed in. Each setter
 * writes through putString, putInt or putBoolean, which use apply, so a read straight after a
 * write sees the new value at once while the disk write may finish later. Each getter returns a
 * fixed default when its key is missing.
 */
package com.alvatia.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AlvatiaPrefs {

    /**
     * The file name and the key strings below are what ends up on disk, so renaming any of them
     * loses the values already stored under it.
     */
    private static final String PREFS_NAME = "alvatia_prefs";

    private static final String FIRST_RUN = "first_run";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String EMAIL = "email";
    private static final String LANGUAGE = "language";
    private static final String PREMIUM = "premium";
    private static final String NO_OF_REPEATATION = "no_of_repeatation";
    private static final String COURSE_PURCHASED = "course_purchased";
    private static final String COMPLETED_LESSONS = "completed_lessons";
    private static final String CURRENT_LESSON = "current_lesson";
    private static final String JSON_LABELS = "json_labels";
    private static final String JSON_VOCAB = "json_vocab";
    private static final String JSON_PHRASE = "json_phrase";
    private static final String JSON_SYNONYMS = "json_synonyms";
    private static final String JSON_WORDS = "json_words";
    private static final String JSON_BLOGS = "json_blogs";

    private static AlvatiaPrefs instance;

    private Context context;
    private SharedPreferences prefs;

    /**
     * Private so that instances are only made through getInstance.
     */
    private AlvatiaPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot each build an instance.
     * Storing only the application context keeps the static field from holding an Activity.
     */
    public static synchronized AlvatiaPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AlvatiaPrefs(app);
        }
        return instance;
    }

    /**
     * Each write opens its own editor, so several setters called in a row become separate edits.
     */
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install reports a first run until setFirstRun(false) is
        // called.
        return prefs.getBoolean(FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        putBoolean(FIRST_RUN, firstRun);
    }

    public int getUserId() {
        // Returns 0 when no user has been stored.
        return prefs.getInt(USER_ID, 0);
    }

    public void setUserId(int userId) {
        putInt(USER_ID, userId);
    }

    public String getUserName() {
        return prefs.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        putString(USER_NAME, userName);
    }

    public String getEmail() {
        return prefs.getString(EMAIL, "");
    }

    public void setEmail(String email) {
        putString(EMAIL, email);
    }

    public String getLanguage() {
        // Returns "en" when no language has been saved.
        return prefs.getString(LANGUAGE, "en");
    }

    public void setLanguage(String language) {
        putString(LANGUAGE, language);
    }

    public boolean isPremium() {
        return prefs.getBoolean(PREMIUM, false);
    }

    public void setPremium(boolean premium) {
        putBoolean(PREMIUM, premium);
    }

    public int getNoOfRepeatation() {
        // Defaults to 1, and WordTestActivity still raises smaller values to 1.
        return prefs.getInt(NO_OF_REPEATATION, 1);
    }

    public void setNoOfRepeatation(int noOfRepeatation) {
        putInt(NO_OF_REPEATATION, noOfRepeatation);
    }

    public boolean isCoursePurchased() {
        return prefs.getBoolean(COURSE_PURCHASED, false);
    }

    public void setCoursePurchased(boolean coursePurchased) {
        putBoolean(COURSE_PURCHASED, coursePurchased);
    }

    public int getCompletedLessons() {
        return prefs.getInt(COMPLETED_LESSONS, 0);
    }

    public void setCompletedLessons(int completedLessons) {
        putInt(COMPLETED_LESSONS, completedLessons);
    }

    public int getCurrentLesson() {
        return prefs.getInt(CURRENT_LESSON, 0);
    }

    public void setCurrentLesson(int currentLesson) {
        putInt(CURRENT_LESSON, currentLesson);
    }

    public String getJsonLabels() {
        // The JSON getters return an empty string when nothing is cached, so callers need to check
        // before parsing.
        return prefs.getString(JSON_LABELS, "");
    }

    public void setJsonLabels(String json) {
        putString(JSON_LABELS, json);
    }

    public String getJsonVocab() {
        return prefs.getString(JSON_VOCAB, "");
    }

    public void setJsonVocab(String json) {
        putString(JSON_VOCAB, json);
    }

    public String getJsonPhrase() {
        return prefs.getString(JSON_PHRASE, "");
    }

    public void setJsonPhrase(String json) {
        putString(JSON_PHRASE, json);
    }

    public String getJsonSynonyms() {
        return prefs.getString(JSON_SYNONYMS, "");
    }

    public void setJsonSynonyms(String json) {
        putString(JSON_SYNONYMS, json);
    }

    public String getJsonWords() {
        return prefs.getString(JSON_WORDS, "");
    }

    public void setJsonWords(String json) {
        putString(JSON_WORDS, json);
    }

    public String getJsonBlogs() {
        return prefs.getString(JSON_BLOGS, "");
    }

    public void setJsonBlogs(String json) {
        putString(JSON_BLOGS, json);
    }
}

/*
 * Shared static helpers for the screens. getLabelString turns the labels JSON kept in AlvatiaPrefs
 * into display text for a numeric label id, in the user's language with English as the fallback.
 * The other methods start activities and set up a support toolbar.
 */
package com.alvatia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.alvatia.android.model.Labels;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.google.gson.Gson;

import java.util.Map;

public class Util {

    // The cached labels JSON parsed once, as list rows ask for labels on every bind.
    private static String labelsJson;
    private static Labels parsedLabels;

    /**
     * Returns the text of label id in the language from prefs. If that text is missing or empty it
     * falls back to "en", and it returns "" when the label, the parsed labels or both texts are
     * absent. For example, with language "fr" and a label that has only "en", the English text
     * comes back. It never returns null.
     */
    public static String getLabelString(Context context, int id) {
        AlvatiaPrefs prefs = AlvatiaPrefs.getInstance(context);
        String json = prefs.getJsonLabels();
        // The JSON is parsed again only when the stored string differs from the one last parsed.
        // When prefs hold null and nothing was parsed yet, both are null and parsedLabels stays
        // null.
        if (!TextUtils.equals(json, labelsJson)) {
            parsedLabels = new Gson().fromJson(json, Labels.class);
            labelsJson = json;
        }
        if (parsedLabels == null || parsedLabels.getLabels() == null) {
            return "";
        }
        // Label ids are compared as strings because each label is a string map, so id 1 matches
        // the entry whose "id" is "1".
        String key = String.valueOf(id);
        for (Map<String, String> label : parsedLabels.getLabels()) {
            if (key.equals(label.get("id"))) {
                String text = label.get(prefs.getLanguage());
                if (TextUtils.isEmpty(text)) {
                    text = label.get("en");
                }
                return text == null ? "" : text;
            }
        }
        return "";
    }

    /**
     * Finishing after starting drops the current screen from the back stack, so Back does not
     * return to it.
     */
    public static void callActivityWithFinish(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        activity.finish();
    }

    public static void callActivityWithoutFinish(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * The toolbar must be installed with setSupportActionBar before getSupportActionBar, which
     * would otherwise not return this toolbar's bar. A null background keeps the theme's own
     * background.
     */
    public static void setToolbarStyle(final AppCompatActivity activity, Toolbar toolbar, String title, Drawable background, boolean showBack) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(title);
        if (background != null) {
            actionBar.setBackgroundDrawable(background);
        }
        // The navigation click finishes the activity itself rather than sending an up intent.
        if (showBack) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * The subtitle can be set only after setToolbarStyle has installed the toolbar. This variant
     * never shows a back arrow or a custom background.
     */
    public static void setToolbarStyleWithExtraFeature(AppCompatActivity activity, Toolbar toolbar, String title, String text) {
        setToolbarStyle(activity, toolbar, title, null, false);
        activity.getSupportActionBar().setSubtitle(text);
    }
}

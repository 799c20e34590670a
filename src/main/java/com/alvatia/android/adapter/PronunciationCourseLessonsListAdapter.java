/*
 * Renders Lesson items as LessonView rows, passing each lesson together with its position. The
 * list given to the constructor is the one the ArrayAdapter displays. initialize obtains an
 * inflater and the AlvatiaPrefs instance from the adapter's context.
 */
package com.alvatia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvatia.android.R;
import com.alvatia.android.model.Lesson;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.view.LessonView;

import java.util.List;

/**
 * Adapter for pronunciation course lessons list
 */
public class PronunciationCourseLessonsListAdapter extends ArrayAdapter<Lesson> {

    private LayoutInflater inflater;
    private AlvatiaPrefs prefs;

    private List<Lesson> list;

    public PronunciationCourseLessonsListAdapter(Context context,
                                                 List<Lesson> list) {
        super(context, R.layout.layout_lessons_list_item, list);

        this.list = list;

        System.out.println("Adapter Lessson Size: "+this.list.size());

        initialize();
    }

    /**
     * Runs at the end of the constructor, after super has stored the context, so getContext is
     * already set.
     */
    private void initialize() {
        inflater = LayoutInflater.from(getContext());
        prefs = AlvatiaPrefs.getInstance(getContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LessonView lessonView;

        // Reuses the recycled row when present; otherwise it inflates a new LessonView.
        if (convertView == null)
            lessonView = (LessonView) inflater.inflate(R.layout.layout_lessons_list_item, null);
        else
            lessonView = (LessonView) convertView;

        lessonView.setContents(list.get(position), position);

        return lessonView;
    }
}

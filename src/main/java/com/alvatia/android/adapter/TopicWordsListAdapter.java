/*
 * Shows Word items as WordView rows that can be selected, plus a text filter. Each row reports
 * selection changes to onSelect, which stores the flag on the Word and adds it to or removes it
 * from selectedWordList of the hosting TopicWordsListActivity. That cast requires the adapter's
 * context to be that activity. search_list snapshots the words so filter can rebuild the displayed
 * list.
 */
package com.alvatia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvatia.android.R;
import com.alvatia.android.TopicWordsListActivity;
import com.alvatia.android.listener.OnSelectListener;
import com.alvatia.android.model.Word;
import com.alvatia.android.view.WordView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for topic words list.
 */
public class TopicWordsListAdapter extends ArrayAdapter<Word> implements OnSelectListener {

    private LayoutInflater inflater;

    private List<Word> list,search_list;

    public TopicWordsListAdapter(Context context,
                                 List<Word> list) {
        super(context, R.layout.layout_topic_words_list_item, list);

        this.list = list;

        search_list= new ArrayList<Word>();

        search_list.addAll(this.list);

        initialize();
    }

    private void initialize() {
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WordView wordView;

        if (convertView == null)
            wordView = (WordView) inflater.inflate(R.layout.layout_topic_words_list_item, null);
        else
            wordView = (WordView) convertView;

        // The position is passed so onSelect can look up the word in the currently displayed list.
        wordView.setContents(list.get(position), position);

        wordView.setOnSelectListener(this);

        return wordView;
    }

    @Override
    public void onSelect(int position, boolean isChecked) {
        // position indexes the displayed list, which after filtering may hold fewer items than the
        // snapshot.
        Word word = list.get(position);

        word.setSelected(isChecked);

        if (isChecked) {

            ((TopicWordsListActivity) getContext()).selectedWordList.add(word);
        } else {

            ((TopicWordsListActivity) getContext()).selectedWordList.remove(word);
        }
    }

    /**
     * Matches the lowercased query as a substring of getLearn_str. Filtering copies references, so
     * each Word keeps the selected flag set by onSelect.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        System.out.println("Query: " + charText);
        list.clear();
        if (charText.length() == 0) {
            list.addAll(search_list);
        } else {
            for (Word c : search_list) {
                if (c.getLearn_str().toLowerCase().contains(charText)) {
                    list.add(c);
                }
            }
        }
        notifyDataSetChanged();
        System.out.println(list.size());
    }
}

/*
 * Shows a topic's localized name as a child row under a word group, using a text view that is
 * found once inflation has finished.
 */
package com.alvatia.android.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.android.R;
import com.alvatia.android.model.Topic;

public class LearnWordsChildView extends RelativeLayout {
    TextView word_tv;


    public LearnWordsChildView(Context context) {
        super(context);
    }

    public LearnWordsChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LearnWordsChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LearnWordsChildView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initialize();

    }

    private void initialize() {

        word_tv = (TextView) findViewById(R.id.word_tv);

    }

    public void setContents(Topic topic, boolean isExpanded) {

        // word_tv is assigned only in onFinishInflate, so this method works only on an inflated
        // view. The topic's localized name becomes the row's whole text.
        word_tv.setText(topic.getLocale_topic());
    }
}

/*
 * Shows a word pair, the learned word and its native translation, with a close button that reports
 * the row's position to an OnDeleteClickListener. The position comes from the latest setContents,
 * so the row must be rebound with its current position, and a listener must be set before any tap.
 */
package com.alvatia.android.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.android.R;
import com.alvatia.android.listener.OnDeleteClickListener;
import com.alvatia.android.model.Word;

public class CustomWordView extends RelativeLayout implements View.OnClickListener {
    private TextView learn_tv;
    private TextView native_tv;
    private ImageView close_bt;
    private Word word;
    private int position;
    private OnDeleteClickListener listener;


    public CustomWordView(Context context) {
        super(context);
    }

    public CustomWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomWordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initialize();
        // Listeners are attached only after initialize has found the close button.
        setListener();


    }

    private void setListener() {
        close_bt.setOnClickListener(this);
    }

    private void initialize() {
        learn_tv = (TextView) findViewById(R.id.learn_tv);
        native_tv = (TextView) findViewById(R.id.native_tv);
        close_bt = (ImageView) findViewById(R.id.close_bt);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    public void setContents(Word w, int position) {
        this.word = w;
        this.position = position;
        learn_tv.setText(w.getLearn_str());
        native_tv.setText(w.getNative_str());
    }

    @Override
    public void onClick(View view) {
        // Only the close button uses this view as its listener, so only that id is handled.
        switch (view.getId()) {
            case R.id.close_bt:
                listener.onDelete(position);
                break;
        }
    }
}

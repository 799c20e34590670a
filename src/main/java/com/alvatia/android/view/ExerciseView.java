/*
 * Shows a saved exercise as a row with a creation line, a title, a start button and a close
 * button, and both buttons are handled in onClick. setContents must run before either button is
 * tapped, because onClick reads the exercise and position that it stores. Close passes the
 * position to the OnDeleteClickListener, and start opens WordExcerciseActivity with the exercise's
 * word list.
 */
package com.alvatia.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.android.R;
import com.alvatia.android.WordExcerciseActivity;
import com.alvatia.android.listener.OnDeleteClickListener;
import com.alvatia.android.model.Exercise;
import com.alvatia.android.util.Util;

public class ExerciseView extends RelativeLayout implements View.OnClickListener {
    private TextView created_tv;
    private TextView title_tv;
    private Button start_now_bt;
    private int position;
    private Exercise exercise;
    private OnDeleteClickListener listener;
    private ImageView close_bt;


    public ExerciseView(Context context) {
        super(context);
    }

    public ExerciseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExerciseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExerciseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initialize();
        setListener();


    }

    private void setListener() {
        // Listeners are set after initialize, so both button fields are already assigned.
        close_bt.setOnClickListener(this);
        start_now_bt.setOnClickListener(this);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    private void initialize() {
        created_tv = (TextView) findViewById(R.id.created_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        start_now_bt = (Button) findViewById(R.id.start_now_bt);
        close_bt = (ImageView) findViewById(R.id.close_bt);


    }

    public void setContents(Exercise exercise, int position) {
        this.exercise = exercise;
        this.position = position;
        // Labels are looked up by number through Util.getLabelString. The created line is that
        // label, a space, then the getCreated value.
        created_tv.setText(Util.getLabelString(getContext(), 85) + " " + exercise.getCreated());
        title_tv.setText(exercise.getTitle());
        start_now_bt.setText(Util.getLabelString(getContext(), 36));


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.close_bt:
                listener.onDelete(position);
                break;
            case R.id.start_now_bt:
                // The same word list is sent under two extra keys, word_list and list. No
                // FLAG_ACTIVITY_NEW_TASK is added, so the view's context is expected to be an
                // Activity.
                getContext().startActivity(new Intent(getContext(), WordExcerciseActivity.class).putExtra("word_list", exercise.getWord_list()).putExtra("list", exercise.getWord_list()));
                break;
        }
    }
}

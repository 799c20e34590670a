/*
 * Shows a word pair with a checkbox to select the word and a speaker button that reads the learned
 * word in UK English. setContents stores the word and position that onClick reads, so it must run
 * before any tap. A checkbox tap reports the position and the new checked state to an
 * OnSelectListener, and the speech engine is shut down when the view leaves the window.
 */
package com.alvatia.android.view;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.android.R;
import com.alvatia.android.listener.OnSelectListener;
import com.alvatia.android.model.Word;

import java.util.Locale;

public class WordView extends RelativeLayout implements View.OnClickListener {
    private TextView learn_word_tv;
    private TextView native_word_tv;
    private CheckBox tick_ck;
    private Word word;
    private int position;
    private OnSelectListener listener;
    private ImageView sound_iv;
    /**
     * Holds the latest speech engine. It stays null until the speaker is first tapped.
     */
    private TextToSpeech tts;


    public WordView(Context context) {
        super(context);
    }

    public WordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initialize();
        setListener();


    }

    private void setListener() {
        sound_iv.setOnClickListener(this);
        // Both clickable children send their clicks to onClick, which tells them apart by id.
        tick_ck.setOnClickListener(this);
    }

    private void initialize() {
        learn_word_tv = (TextView) findViewById(R.id.learn_word_tv);
        native_word_tv = (TextView) findViewById(R.id.native_word_tv);
        tick_ck = (CheckBox) findViewById(R.id.tick_ck);
        sound_iv = (ImageView) findViewById(R.id.sound_iv);

    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setContents(Word w, int position) {
        this.word = w;
        this.position = position;
        learn_word_tv.setText(w.getLearn_str());
        native_word_tv.setText(w.getNative_str());
        // Sets the checkbox from the model, so a recycled row shows the selection of the word now
        // bound to it.
        tick_ck.setChecked(w.isSelected());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sound_iv:
                // A new engine is created on each tap, and the one before it is shut down, so
                // only the new engine's onInit speaks. Speech starts only in onInit, because the
                // engine cannot speak before it has initialised.
                if (tts != null) {
                    tts.shutdown();
                }
                tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int i) {
                        // The language is set whatever init status i reports, and the form of
                        // speak is chosen by platform level.
                        tts.setLanguage(Locale.UK);
                        // The speak overload with an utterance id exists from LOLLIPOP onward.
                        // QUEUE_FLUSH drops any speech still queued.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tts.speak(word.getLearn_str(), TextToSpeech.QUEUE_FLUSH, null, "1");
                        } else {
                            tts.speak(word.getLearn_str(), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                });
                break;
            case R.id.tick_ck:
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state.
                CheckBox ck = (CheckBox) view;
                listener.onSelect(position, ck.isChecked());
                break;

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // tts is still null here if the speaker was never tapped.
        if (tts != null) {
            tts.shutdown();
        }
    }
}

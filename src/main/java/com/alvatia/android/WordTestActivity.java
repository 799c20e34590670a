/*
 * Runs a timed multiple-choice quiz over the words passed in the intent, one question per
 * ViewPager page. initialize builds the question list by repeating word_list by the stored
 * repetition count, at least once, and shuffling it. Each page gets its own 10-second
 * CountDownTimer. checkAnswer scores the page, then moveNext, which the timer also calls when time
 * runs out, cancels the timer, counts the question, and either advances or shows the score and
 * finishes. Pages are found with findViewWithTag(position), so the adapter must tag each page with
 * its Integer position.
 */
package com.alvatia.android;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.android.adapter.WordTestViewPagerAdapter;
import com.alvatia.android.model.Word;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class WordTestActivity extends AppCompatActivity {

    private Toolbar toolBar;
    private ViewPager word_test_vp;
    private WordTestViewPagerAdapter adapter;
    private ArrayList<Word> questions, list;
    private AlvatiaPrefs prefs;
    private CountDownTimer timer;
    /**
     * right counts correct answers. asked counts every question moved past, including those that
     * timed out.
     */
    private int right = 0, asked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_test);
        initialize();
        startTimer();
    }

    private void initialize() {
        prefs = AlvatiaPrefs.getInstance(this);
        setDrawer();
        ArrayList<Word> word_list = (ArrayList<Word>) getIntent().getSerializableExtra("word_list");
        list = (ArrayList<Word>) getIntent().getSerializableExtra("list");
        questions = new ArrayList<>();
        // For example, 3 words with 2 repeats give 6 questions. A stored value of 0 or less is
        // treated as 1.
        int repeats = Math.max(1, prefs.getNoOfRepeatation());
        for (int i = 0; i < repeats; i++) {
            questions.addAll(word_list);
        }
        Collections.shuffle(questions);
        word_test_vp = (ViewPager) findViewById(R.id.word_test_vp);
        adapter = new WordTestViewPagerAdapter(this, questions, list);
        word_test_vp.setAdapter(adapter);
    }

    private void setDrawer() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        Util.setToolbarStyle(this, toolBar, Util.getLabelString(this, 32), null, true);
    }

    private void startTimer() {
        // A fresh 10-second timer that ticks every second is started for each page.
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                View page = word_test_vp.findViewWithTag(word_test_vp.getCurrentItem());
                if (page != null) {
                    ((TextView) page.findViewById(R.id.timer_tv)).setText("" + (millisUntilFinished + 999) / 1000);
                }
            }

            @Override
            public void onFinish() {
                moveNext();
            }
        }.start();
    }

    /**
     * Called with the id of the pressed button. It does nothing while finishing, and it counts a
     * point only when the button text exactly equals the current question's native_str.
     */
    public void checkAnswer(int buttonId) {
        if (isFinishing()) {
            return;
        }
        int current = word_test_vp.getCurrentItem();
        View page = word_test_vp.findViewWithTag(current);
        Button button = (Button) page.findViewById(buttonId);
        if (button.getText().toString().equals(questions.get(current).getNative_str())) {
            right++;
        }
        moveNext();
    }

    private void moveNext() {
        // The old timer is cancelled first so that its onFinish cannot fire later and skip an
        // extra page.
        timer.cancel();
        asked++;
        int next = word_test_vp.getCurrentItem() + 1;
        if (next < questions.size()) {
            word_test_vp.setCurrentItem(next, false);
            startTimer();
        } else {
            // After the last page, the score shows as right/asked, for example "4/6", and the
            // activity closes.
            Toast.makeText(this, Util.getLabelString(this, 33) + ": " + right + "/" + asked, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no ticks or moveNext calls run after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}

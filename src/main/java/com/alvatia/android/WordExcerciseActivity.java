/*
 * Shows the words passed in the launching intent and lets the user say each one aloud, marking a
 * row right or wrong by speech recognition. initialize reads two word lists from the intent.
 * word_list feeds the adapter and, together with list, is forwarded to WordTestActivity when the
 * test button is pressed. startListening takes a row position and its mike icon, checks the
 * record-audio permission, reuses one SpeechRecognizer and reports the outcome through
 * adapter.refreshTick. The recognizer is released in onDestroy.
 */
package com.alvatia.android;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvatia.android.adapter.WordExerciseRecyclerAdapter;
import com.alvatia.android.model.Word;
import com.alvatia.android.util.Permissions;
import com.alvatia.android.util.Util;

import java.util.ArrayList;

public class WordExcerciseActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolBar;
    private RecyclerView word_exercise_rv;
    private Button start_test_bt;
    private WordExerciseRecyclerAdapter adapter;
    /**
     * word_list is shown and scored here. list is not read on this screen and is only passed on to
     * the test.
     */
    private ArrayList<Word> word_list, list;
    private SpeechRecognizer speechRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_excercise);
        initialize();
        setListener();
    }

    private void initialize() {
        setDrawer();
        // Both extras must hold ArrayList<Word>. Any other Serializable type makes these casts
        // throw ClassCastException.
        word_list = (ArrayList<Word>) getIntent().getSerializableExtra("word_list");
        list = (ArrayList<Word>) getIntent().getSerializableExtra("list");
        word_exercise_rv = (RecyclerView) findViewById(R.id.word_exercise_rv);
        word_exercise_rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WordExerciseRecyclerAdapter(this, word_list);
        word_exercise_rv.setAdapter(adapter);
        start_test_bt = (Button) findViewById(R.id.start_test_bt);
        start_test_bt.setText(Util.getLabelString(this, 31));
    }

    private void setDrawer() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        Util.setToolbarStyle(this, toolBar, Util.getLabelString(this, 30), null, true);
    }

    private void setListener() {
        start_test_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_test_bt:
                startActivity(new Intent(this, WordTestActivity.class).putExtra("word_list", word_list).putExtra("list", list));
                break;
        }
    }

    /**
     * When the permission is missing, this only asks for it and returns. Nothing retries
     * afterwards, so the user must tap again once it is granted.
     */
    public void startListening(final int position, ImageView mike_iv) {
        Permissions permission = Permissions.getInstance(this);
        if (!permission.isRecordAudioPermissionAllowed()) {
            permission.requestRecordAudioPermission();
            return;
        }
        // The icon animation starts only after the permission check passes.
        adapter.updateAnim(mike_iv);
        // The recognizer is created once and reused. Each call replaces its listener, so results
        // go to the position of the latest call.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        }
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                adapter.refreshTick(position, 2);
            }

            @Override
            public void onResults(Bundle results) {
                Word word = word_list.get(position);
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null) {
                    for (int i = 0; i < matches.size(); i++) {
                        String said = matches.get(i).trim();
                        if (said.equalsIgnoreCase(word.getLearn_str()) || said.equalsIgnoreCase(word.getRecognize())) {
                            adapter.refreshTick(position, 1);
                            return;
                        }
                    }
                }
                adapter.refreshTick(position, 2);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        // The language model is free-form and the locale is fixed to en-GB whatever language the
        // app is set to.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-GB");
        speechRecognizer.startListening(intent);
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer's service connection, but only if a recognition was ever
        // started.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }
}

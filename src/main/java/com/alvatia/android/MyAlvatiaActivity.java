/*
 * Lists the user's custom exercises, each with its word pairs, loaded from a remote service on
 * every resume and filtered live from a search box. prepareListData resets list and, when online,
 * getWordsList queues a Volley GET. The response is parsed into that list, and a new
 * MyAlvatiaListAdapter is built over it and attached. The search watcher reads the shared adapter
 * field, so typing filters nothing until the first response arrives. Tapping a row reopens
 * CreateCustomExerciseActivity for editing, the add icon opens it empty, and refresh re-runs setup
 * and loading.
 */
package com.alvatia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.adapter.MyAlvatiaListAdapter;
import com.alvatia.android.model.Exercise;
import com.alvatia.android.model.Word;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;

import java.util.ArrayList;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlvatiaActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView add_exercise_iv,refresh_iv;
    private ListView my_alvatia_lv;
    private EditText search_et;
    private GeometricProgressView progressView;
    private AlvatiaPrefs prefs;
    /**
     * Reassigned by prepareListData on each load and filled only in the response callback. The
     * adapter is built over this same instance.
     */
    private ArrayList<Exercise> list;
    private MyAlvatiaListAdapter adapter;
    private Toolbar toolBar;
    /**
     * Kept as a field so that initialize can detach the previous watcher before adding a new one.
     */
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alvatia);

        initialize();
        setListener();
    }

    private void initialize() {
        setDrawer();

        prefs = AlvatiaPrefs.getInstance(this);
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        search_et = (EditText) findViewById(R.id.search_et);
        add_exercise_iv = (ImageView) findViewById(R.id.add_exercise_iv);
        refresh_iv = (ImageView) findViewById(R.id.refresh_iv);
        my_alvatia_lv = (ListView) findViewById(R.id.my_alvatia_lv);
        // Refresh calls initialize again. Removing the earlier watcher first keeps repeated
        // refreshes from stacking watchers that would each filter on every keystroke. On the first
        // run the field is still null.
        search_et.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is lower-cased here, so typing "Apple" filters with "apple". The
                // adapter receives the whole current text after every edit.
                String text = search_et.getText().toString().toLowerCase();
                // the adapter only exists once the exercise list has loaded
                if (adapter != null) {
                    adapter.filter(text);
                }
            }
        };
        search_et.addTextChangedListener(searchWatcher);

        setInitialLables();
    }

    private void setInitialLables() {
        search_et.setHint(Util.getLabelString(this,35));
    }

    /**
     * Loading happens here rather than in onCreate, so returning from CreateCustomExerciseActivity
     * after adding or editing an exercise reloads the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        prepareListData();
    }

    /**
     * A fresh list is assigned even when offline, but no adapter is built then, so the already
     * attached adapter keeps showing its earlier rows.
     */
    private void prepareListData() {
        list = new ArrayList<>();

        if (NetworkConnectivity.isConnected(this)){
            getWordsList();
        }else {
            Toast.makeText(this,R.string.no_internet_txt,Toast.LENGTH_SHORT).show();
        }
    }

    private void getWordsList() {
        progressView.setVisibility(View.VISIBLE);
        // The user id from prefs is appended as the user query parameter, so the server returns
        // only that user's exercises.
        StringRequest request = new StringRequest(Request.Method.GET, "https://vocab-service.example/api.vocab/get_exercises.php?user="+prefs.getUserId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                list.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    System.out.println("EXERCISE RESPONSE: " + object.toString());
                    // Exercises are read only when Status is 200 and Message equals Success,
                    // ignoring case. Any other reply leaves the list empty, yet an adapter is
                    // still built below, so the screen shows no rows.
                    if (object.getInt("Status")==200){
                        if (object.getString("Message").equalsIgnoreCase("Success")){
                            JSONArray exerciseArray = object.getJSONArray("Exercises");
                            for (int i = 0;i < exerciseArray.length();i++){
                                Exercise exercise = new Exercise();
                                JSONObject exerciseObj = exerciseArray.getJSONObject(i);
                                exercise.setId(exerciseObj.getInt("id"));
                                exercise.setTitle(exerciseObj.getString("title"));
                                exercise.setCreated(exerciseObj.getString("created"));
                                // Each exercise carries its own words array of learn/native pairs,
                                // which is stored as a nested list on the Exercise.
                                JSONArray wordsArray = exerciseObj.getJSONArray("words");
                                ArrayList<Word> wordList = new ArrayList<>();
                                for (int k = 0;k < wordsArray.length();k++){
                                    Word word = new Word();
                                    JSONObject wordObj = wordsArray.getJSONObject(k);
                                    word.setId(wordObj.getInt("id"));
                                    word.setLearn_str(wordObj.getString("learn"));
                                    word.setNative_str(wordObj.getString("native"));
                                    wordList.add(word);
                                }
                                exercise.setWord_list(wordList);
                                list.add(exercise);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter replaces the old one after every response, and the search watcher
                // picks it up through the field.
                adapter = new MyAlvatiaListAdapter(MyAlvatiaActivity.this,list);
                my_alvatia_lv.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the spinner is hidden; the list and the adapter stay
                // as they were.
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void setListener() {
        add_exercise_iv.setOnClickListener(this);
        my_alvatia_lv.setOnItemClickListener(this);
        refresh_iv.setOnClickListener(this);
    }

    private void setDrawer() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        Util.setToolbarStyle(this,toolBar,Util.getLabelString(this,13),null,false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_exercise_iv:
                Util.callActivityWithoutFinish(this,CreateCustomExerciseActivity.class);
                break;
            // Re-running initialize resolves the views again, reapplies the toolbar and search
            // hint, and swaps in a new search watcher before the reload.
            case R.id.refresh_iv:
                initialize();
                prepareListData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The exercise is taken from the adapter and sent with doUpdate set to true. The add icon
        // path sends neither extra, which is how CreateCustomExerciseActivity tells an edit from a
        // new exercise.
        startActivity(new Intent(this,CreateCustomExerciseActivity.class).putExtra("exercise",adapter.getItem(position)).putExtra("doUpdate",true));
    }

    /**
     * Back opens LearnWordsActivity through the finishing helper instead of returning to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        Util.callActivityWithFinish(this,LearnWordsActivity.class);
    }
}

/*
 * Builds a custom word exercise, either new or an edit of an existing one. When launched with an
 * "exercise" serializable extra, its title and word list prefill the form. The "doUpdate" extra
 * chooses the update endpoint instead of the create endpoint. Word pairs typed into the native and
 * translation fields are appended to word_list and shown through CustomWordAdapter. Save requires
 * a title and at least four words, stamps today's date, posts the exercise, and closes the screen
 * once the server reports success.
 */
package com.alvatia.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.adapter.CustomWordAdapter;
import com.alvatia.android.model.Exercise;
import com.alvatia.android.model.Word;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCustomExerciseActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolBar;

    private EditText title_et, native_et, translation_et;

    private Button save_exercise_bt, add_word_bt;

    private ListView my_alvatia_lv;

    /**
     * Exercise being edited or built. When an exercise arrives in the intent it replaces this one,
     * which keeps that exercise's id for the update request.
     */
    private Exercise exercise;

    /**
     * The adapter shows this same list, so appending to it and calling notifyDataSetChanged
     * refreshes the list view. When editing, it is the list returned by the incoming exercise.
     */
    private ArrayList<Word> word_list;
    private AlvatiaPrefs prefs;

    private GeometricProgressView progressView;

    /**
     * True only when the caller passes a true doUpdate extra. It picks the endpoint, adds the
     * id_ex parameter, and chooses which success message is shown.
     */
    private boolean doUpdate;

    private CustomWordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_custom_exercise);

        initialize();
        setListener();
    }

    private void initialize() {
        setDrawer();

        exercise = new Exercise();

        prefs = AlvatiaPrefs.getInstance(this);

        progressView = (GeometricProgressView) findViewById(R.id.progressView);

        title_et = (EditText) findViewById(R.id.title_et);
        native_et = (EditText) findViewById(R.id.native_et);
        translation_et = (EditText) findViewById(R.id.translation_et);
        save_exercise_bt = (Button) findViewById(R.id.save_exercise_bt);
        add_word_bt = (Button) findViewById(R.id.add_word_bt);
        my_alvatia_lv = (ListView) findViewById(R.id.my_alvatia_lv);

        doUpdate = getIntent().getBooleanExtra("doUpdate", false);

        if(getIntent().getSerializableExtra("exercise") != null) {
            exercise = (Exercise) getIntent().getSerializableExtra("exercise");
            title_et.setText(exercise.getTitle());
            word_list = exercise.getWord_list();
        } else {
            word_list = new ArrayList<>();
        }

        adapter = new CustomWordAdapter(this, word_list);
        my_alvatia_lv.setAdapter(adapter);

        setInitialLabels();
    }

    private void setInitialLabels() {
        title_et.setHint(Util.getLabelString(this, 38));
        native_et.setHint(Util.getLabelString(this, 39));
        translation_et.setHint(Util.getLabelString(this, 40));
        add_word_bt.setText(Util.getLabelString(this, 41));
        save_exercise_bt.setText(Util.getLabelString(this, 44));
    }

    private void setListener() {
        save_exercise_bt.setOnClickListener(this);
        add_word_bt.setOnClickListener(this);
    }

    private void setDrawer() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        Util.setToolbarStyle(CreateCustomExerciseActivity.this, toolBar, Util.getLabelString
                (CreateCustomExerciseActivity.this,37), null,  true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_word_bt:
                // Both fields must be non-blank after trimming. On success the pair is appended,
                // the list view is refreshed and both inputs are cleared for the next word.
                if(validateWord()) {
                    Word word = new Word();
                    word.setNative_str(native_et.getText().toString().trim());
                    word.setLearn_str(translation_et.getText().toString().trim());
                    word_list.add(word);
                    adapter.notifyDataSetChanged();
                    translation_et.setText("");
                    native_et.setText("");
                }
                break;
            case R.id.save_exercise_bt:
                if(validate()) {
                    exercise.setTitle(title_et.getText().toString().trim());
                    // The creation date is today's date in the device's default time zone,
                    // formatted with the date4j pattern YYYY-MM-DD: a four-digit year and
                    // two-digit month and day.
                    DateTime today = DateTime.today(TimeZone.getDefault());
                    exercise.setCreated(today.format("YYYY-MM-DD").toString());
                    exercise.setWord_list(word_list);
                    String URL;
                    if(doUpdate) {
                        URL = "https://wordapp.example/api/update_exercise.php";
                    } else {
                        URL = "https://wordapp.example/api/set_exercise.php";
                    }

                    // Connectivity is checked only after validation, so an offline user still sees
                    // field errors first. When offline, nothing is sent and the form keeps its
                    // values.
                    if (NetworkConnectivity.isConnected(CreateCustomExerciseActivity.this)) {
                        saveExercise(exercise, URL);
                    } else {
                        Toast.makeText(CreateCustomExerciseActivity.this,
                                R.string.no_internet_for_operation_txt, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Posts the exercise as form parameters. On a 200 status with a "Success" message it shows the
     * create or update toast and finishes. Any other status, an unparseable body or a network
     * error only hides the progress view, leaving the form open for another try.
     */
    private void saveExercise(final Exercise exercise, final String URL) {
        progressView.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressView.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            System.out.println("RESPONSE: " +jsonObject.toString());
                            if(jsonObject.getInt("Status") == 200) {
                                if (jsonObject.getString("Message").equalsIgnoreCase("Success")) {
                                    if(doUpdate) {
                                        Toast.makeText(CreateCustomExerciseActivity.this,
                                                R.string.exercise_update_success_msg,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(CreateCustomExerciseActivity.this,
                                                R.string.exercise_save_success_msg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the request body, so it reads the exercise as
                // it stands at send time. Each word's id is its 1-based position as a string, so
                // three words get the ids "1", "2" and "3".
                JSONArray words = new JSONArray();
                for(int i=0; i<exercise.getWord_list().size(); i++) {
                    JSONObject wordObject = new JSONObject();
                    try {
                        wordObject.put("id", ""+(i+1));
                        wordObject.put("learn", exercise.getWord_list().get(i).getLearn_str());
                        wordObject.put("native", exercise.getWord_list().get(i).getNative_str());
                        words.put(wordObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Map<String, String> params = new HashMap<>();
                // The user comes from the stored user id. id_ex, the exercise's own id, is sent
                // only for updates.
                params.put("user", ""+prefs.getUserId());
                params.put("title", exercise.getTitle());
                if(doUpdate) {
                    params.put("id_ex", "" + exercise.getId());
                }
                // The whole words array travels as one JSON text value, shaped like
                // [{"id":"1","learn":...,"native":...}].
                params.put("words", ""+words);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * The native field is checked before the translation field, so when both are blank only the
     * native field gets the error and focus.
     */
    private boolean validateWord() {
        if(TextUtils.isEmpty(native_et.getText().toString().trim())) {
            native_et.setError(getString(R.string.no_native_word_error_txt));
            native_et.requestFocus();
            return  false;
        }
        if(TextUtils.isEmpty(translation_et.getText().toString().trim())) {
            translation_et.setError("Please provide translation.");
            translation_et.requestFocus();
            return  false;
        }
        return true;
    }

    private boolean  validate() {
        if(TextUtils.isEmpty(title_et.getText().toString().trim())) {
            title_et.setError(getString(R.string.no_exercise_title_error_txt));
            title_et.requestFocus();
            return  false;
        }
        // Four words is the minimum: with three words, save stops here with a toast and nothing is
        // sent.
        if(word_list.size() < 4) {
            Toast.makeText(this,"Exercise must have atleast 4 words.",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}

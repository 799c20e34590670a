/*
 * Shows the words of one topic, lets the user select them and starts an exercise with the
 * selection. The topic id and name come from the launching Intent. Every onResume reloads the
 * list: when online it fetches the list from the server and caches the raw reply in AlvatiaPrefs,
 * and when offline it parses the last cached reply. getWordsList turns that JSON into Word objects
 * for this topic, cuts free users down to 20 words and installs a new adapter. The select-all
 * switch, the search box and the start button all work on the shared list and selectedWordList.
 */
package com.alvatia.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.adapter.TopicWordsListAdapter;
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

public class TopicWordsListActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TopicWordsListAdapter adapter;
    private EditText search_et;
    private Switch select_all_ck;
    private TextView select_all_tv;
    /**
     * Holds the words chosen for the exercise; the start button sends this list and refuses to
     * start while it is empty.
     */
    public ArrayList<Word> selectedWordList;
    private Button start_exercise_bt;
    private AlvatiaPrefs prefs;
    private GeometricProgressView progressView;
    private TextView go_premium;
    private View footerView;
    private Toolbar toolBar;
    /**
     * Read from the Intent, with 0 as the default, and used both in the request and to filter the
     * parsed words.
     */
    private int topic_id;
    private String topic_name="";
    private ListView words_lv;
    private ArrayList<Word> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_words_list);

        initialize();
        setListener();
    }

    private void setListener() {
        start_exercise_bt.setOnClickListener(this);
        select_all_ck.setOnCheckedChangeListener(this);
    }

    private void initialize() {
        prefs = AlvatiaPrefs.getInstance(this);
        words_lv=(ListView)findViewById(R.id.words_lv);
        select_all_ck=(Switch)findViewById(R.id.select_all_ck);
        list=new ArrayList<>();
        topic_id=getIntent().getIntExtra("topic_id",0);
        topic_name=getIntent().getStringExtra("topic_name");
        setDrawer();
        start_exercise_bt=(Button)findViewById(R.id.start_exercise_bt);
        selectedWordList=new ArrayList<>();

        // Free users get an upgrade footer in the list, and its button is then handled by onClick.
        // For premium users the footer is never created.
        if(!prefs.isPremium()){
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.premium_footer_layout, null, false);
            words_lv.addFooterView(footerView);
            go_premium = (TextView) footerView.findViewById(R.id.go_premium_bt);
            go_premium.setOnClickListener(this);
        }
        progressView=(GeometricProgressView)findViewById(R.id.progressView);
        search_et=(EditText)findViewById(R.id.search_et);
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased before it reaches the adapter's filter.
                String text = search_et.getText().toString().toLowerCase();
                // the adapter exists only once the word list has been loaded
                if (adapter != null) {
                    adapter.filter(text);
                }
            }
        });
        select_all_tv=(TextView)findViewById(R.id.select_all_tv);
        setInitialLables();
    }

    private void setInitialLables() {
        search_et.setHint(Util.getLabelString(this,27));
        select_all_tv.setText(Util.getLabelString(this,28));
        start_exercise_bt.setText(Util.getLabelString(this,29));
    }

    /**
     * Because the list reloads on every resume, any selection made before leaving this screen is
     * reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        prepareListData();
    }

    private void prepareListData() {
        if(NetworkConnectivity.isConnected(this)){
            getWords();
        }else{
            // When offline, the last words reply stored in prefs is reused and no request is made.
            getWordsList();
        }
    }

    private void getWords() {
        progressView.setVisibility(View.VISIBLE);
        String url="";
        // Free and premium users are served from different endpoints. Both requests carry nat set
        // to the interface language and topic set to topic_id.
        if(!prefs.isPremium()){
            url="https://wordapp.example/api/get_words_free.php";
        }else{
            url="https://wordapp.example/api/get_words.php";
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url+"?nat="+prefs.getLanguage()+"&topic="+topic_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                System.out.println("WORDS: "+response);
                // The raw reply is cached before parsing, so the offline path can rebuild the list
                // from it later.
                prefs.setJsonWords("");
                prefs.setJsonWords(response);
                getWordsList();
            }
        }, new Response.ErrorListener() {
            // A failed request only hides the spinner, and the list keeps whatever it showed
            // before.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void getWordsList() {
        try{
            JSONObject response=new JSONObject(prefs.getJsonWords());
            System.out.println("WORDS RESPONSE: "+response.toString());
            // Both lists and the switch are reset before parsing. setChecked(false) fires
            // onCheckedChanged only if the switch was on, and by then list is already empty.
            list.clear();
            selectedWordList.clear();
            select_all_ck.setChecked(false);
            JSONArray jsonArray= response.getJSONArray("Words");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                if(!jsonObject.getString("topic").isEmpty() && jsonObject.getString("topic")!=null) {
                    // Words whose topic differs from topic_id are skipped, so a stored reply for
                    // another topic gives an empty list.
                    if (Integer.parseInt(jsonObject.getString("topic"))==topic_id) {
                        Word word = new Word();
                        word.setId(jsonObject.getInt("id"));
                        // For English the native text comes from the learn field. For other
                        // languages the field named by the language code is read, so the language
                        // de reads the key de.
                        if (prefs.getLanguage().equalsIgnoreCase("en")) {
                            word.setNative_str(jsonObject.getString("learn"));
                        } else {
                            word.setNative_str(jsonObject.getString(prefs.getLanguage()));
                        }
                        word.setRecognize(jsonObject.getString("recognize"));
                        word.setLearn_str(jsonObject.getString("learn"));
                        word.setTopic(jsonObject.getString("topic"));
                        list.add(word);
                    }
                }
            }

            // free users see at most 20 words per topic
            if(list.size()>20 && !prefs.isPremium()){
                // For example, with 35 parsed words, subList(20, 35).clear() removes items 20 to
                // 34 from list itself and leaves the first 20.
                list.subList(20,list.size()).clear();
            }
            System.out.println("CH: LIST SIZE: "+list.size());
            // A JSONException anywhere above skips these lines, so the list view keeps its
            // previous adapter.
            adapter=new TopicWordsListAdapter(this,list);
            words_lv.setAdapter(adapter);
        }catch (JSONException j){
            j.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_exercise_bt:
                System.out.println("WORD EXCERCISE LIST SIZE:"+selectedWordList.size());

                if(selectedWordList.isEmpty() || selectedWordList.size()==0){
                    Toast.makeText(this,R.string.no_word_for_exercise_txt,Toast.LENGTH_SHORT).show();
                }else {
                    // Both lists are sent as Serializable extras: the selection to practise and
                    // the full topic list.
                    startActivity(new Intent(this, WordExcerciseActivity.class).putExtra("word_list", selectedWordList).putExtra("list",list));
                }
                break;
            case R.id.go_premium_bt:
                // Opening settings finishes this screen, so Back does not return to it.
                Util.callActivityWithFinish(TopicWordsListActivity.this,SettingsActivity.class);
                break;
        }
    }

    private void setDrawer() {
        toolBar=(Toolbar)findViewById(R.id.toolBar);
        Util.setToolbarStyle(TopicWordsListActivity.this,toolBar,topic_name,null,false);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on marks every word and copies all of them into selectedWordList.
        // Turning it off unmarks them and leaves the selection empty. For example, 12 words give a
        // selection of 12 or 0.
        selectedWordList.clear();
            for (int t = 0; t < list.size(); t++) {
                if(isChecked){
                    list.get(t).setSelected(true);
                    selectedWordList.add(list.get(t));
                }else{
                    list.get(t).setSelected(false);
                }
            }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

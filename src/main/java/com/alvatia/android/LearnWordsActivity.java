/*
 * Shows word groups with their topics in an expandable list for one of three tabs, and opens the
 * word list of a tapped topic. Whenever the screen resumes and the device is online, four GET
 * requests run one after another: groups, phrases, synonyms, then words. Each response is cached
 * in prefs before the next request starts, and the last response triggers the list build. Offline,
 * the list is rebuilt straight from the cache, except on first run, when there is no cache and
 * only a toast appears. Tab and refresh taps change or keep flag, then rerun view setup and
 * loading. Back asks before closing, and the toolbar icon opens a dialog that jumps to other
 * screens.
 */
package com.alvatia.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.adapter.LearnWordsExpandableListAdapter;
import com.alvatia.android.model.Group;
import com.alvatia.android.model.Topic;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing word groups and their topics for one of three tabs, picked by flag: 0 is
 * vocabulary, 1 is phrases and 2 is synonyms. Each tab reads its own cached JSON from
 * AlvatiaPrefs, so the list can be built offline once a download has succeeded.
 */
public class LearnWordsActivity extends AppCompatActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {

    /**
     * Looked up in onCreate and again in setDrawer; both lookups use the same view id.
     */
    private Toolbar toolBar;

    /**
     * Looked up again on every initialize call, including each tab tap.
     */
    private ExpandableListView expListView;
    /**
     * Holds the groups being built. The list builders clear and refill it, and initialize swaps in
     * a new instance, so an adapter created before that keeps the old instance.
     */
    private List<Group> group_list;

    /**
     * The three tab captions are recoloured by prepareListData to mark the current tab.
     */
    private TextView vocabulary_tv, phrases_tv, synonyms_tv, choose_topic_tv;

    private EditText search_et;

    /**
     * Kept in a field so that initialize, which runs again on every tab tap, can detach the
     * previous watcher before attaching a new one.
     */
    private TextWatcher searchWatcher;

    /**
     * The *_active views are selection markers, and only one is shown for the current tab. The
     * *_deactive views hold the tab icons that Picasso loads.
     */
    private ImageView vocabulary_active, phrases_active, synonyms_acitive,
            vocabulary_deactive, phrases_deactive, synonyms_deacitive;

    private ImageView refresh_iv;

    /**
     * Shown while a request is in flight and hidden as each response or error arrives.
     */
    private GeometricProgressView progressView;

    /**
     * Null until the first list build, and replaced on every build. The search watcher and
     * onChildClick both work through it.
     */
    private LearnWordsExpandableListAdapter adapter;

    /**
     * Supplies the first-run flag, the language key used to pick localised names, and one cached
     * JSON string for each feed.
     */
    private AlvatiaPrefs prefs;

    /**
     * Current tab: 0 vocabulary, 1 phrases, 2 synonyms. Only onClick sets it, and only to these
     * values. As a plain field it starts at 0 again whenever the activity is recreated.
     */
    private int flag = 0;

    /**
     * Only wires up views here; data is loaded in onResume, which runs right after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_words);

        toolBar = (Toolbar) findViewById(R.id.toolBar);
        // The toolbar must become the action bar first, or getSupportActionBar below would have no
        // bar to return.
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before setListener, because setListener attaches listeners to views that
        // initialize looks up.
        initialize();

        setListener();
    }

    /**
     * Runs once. The tabs are bound through their container views, which are looked up here rather
     * than kept in fields.
     */
    private void setListener() {

        expListView.setOnChildClickListener(this);

        refresh_iv.setOnClickListener(this);

        findViewById(R.id.vocabulary_lin).setOnClickListener(this);

        findViewById(R.id.phrases_lin).setOnClickListener(this);

        findViewById(R.id.synonyms_lin).setOnClickListener(this);
    }

    /**
     * Looks up the views, rebuilds the search watcher, resets the markers to the vocabulary state
     * and sets the labels. onClick calls it again, and setActiveButton then moves the markers to
     * the real tab.
     */
    private void initialize() {

        setDrawer();

        prefs = AlvatiaPrefs.getInstance(this);

        expListView = (ExpandableListView) findViewById(R.id.learn_words_elv);

        // A fresh list on every call, so each tab switch starts from an empty model.
        group_list = new ArrayList<Group>();

        search_et = (EditText) findViewById(R.id.search_et);

        // Without this, each tab tap would add one more watcher, and every keystroke would run the
        // filter once per watcher.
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

                // The query is lowercased before filtering, so typing "Food" passes "food" to the
                // adapter.
                String text = search_et.getText().toString().toLowerCase();

                // The list may not be loaded yet
                if (adapter != null) {
                    adapter.filter(text);
                }
            }
        };

        search_et.addTextChangedListener(searchWatcher);

        vocabulary_tv = (TextView) findViewById(R.id.vocabulary_tv);

        phrases_tv = (TextView) findViewById(R.id.phrases_tv);

        synonyms_tv = (TextView) findViewById(R.id.synonyms_tv);

        refresh_iv = (ImageView) findViewById(R.id.refresh_iv);

        vocabulary_active = (ImageView) findViewById(R.id.vocabulary_active);

        phrases_active = (ImageView) findViewById(R.id.phrases_active);

        synonyms_acitive = (ImageView) findViewById(R.id.synonyms_active);

        vocabulary_deactive = (ImageView) findViewById(R.id.vocabulary_iv);

        phrases_deactive = (ImageView) findViewById(R.id.phrases_iv);

        synonyms_deacitive = (ImageView) findViewById(R.id.synonyms_iv);

        progressView = (GeometricProgressView) findViewById(R.id.progressView);

        choose_topic_tv = (TextView) findViewById(R.id.choose_topic_tv);

        // Always the vocabulary state here, whatever flag holds. onClick corrects this through
        // setActiveButton after setData.
        vocabulary_active.setVisibility(View.VISIBLE);
        phrases_active.setVisibility(View.GONE);
        synonyms_acitive.setVisibility(View.GONE);

        // The vocabulary icon uses the same drawable in every state, as it does in each branch of
        // setActiveButton.
        Picasso.with(LearnWordsActivity.this).load(R.drawable.vocabulary_both).into(vocabulary_deactive);
        Picasso.with(LearnWordsActivity.this).load(R.drawable.phrases_inactive).into(phrases_deactive);
        Picasso.with(LearnWordsActivity.this).load(R.drawable.synonyms_inactive).into(synonyms_deacitive);

        setInitialLables();
    }

    /**
     * Fills the search hint, the heading and the three tab captions from Util.getLabelString using
     * fixed indexes; prepareListData sets the caption colours later.
     */
    private void setInitialLables() {

        // Set Labels
        search_et.setHint(Util.getLabelString(this, 21));

        choose_topic_tv.setText(Util.getLabelString(this, 22));

        // Set Button Text
        vocabulary_tv.setText(Util.getLabelString(this, 24));

        phrases_tv.setText(Util.getLabelString(this, 25));

        synonyms_tv.setText(Util.getLabelString(this, 26));
    }

    /**
     * Runs on every return to this screen, including coming back from a topic's word list, so the
     * feeds are downloaded again each time the device is online.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setData();
    }

    /**
     * Picks between download and cache. First run online starts the chain. First run offline shows
     * a toast and leaves the list empty, since nothing is cached yet. Later runs download when
     * online and read the cache when offline.
     */
    private void setData() {

        if (prefs.isFirstRun()) {
            if (NetworkConnectivity.isConnected(this)) {
                getDataFromAPI();

                // Cleared as soon as the chain is queued, not when it finishes. From then on an
                // offline start reads whatever the cache holds.
                prefs.setFirstRun(false);
            } else {
                Toast.makeText(this, R.string.no_internet_txt, Toast.LENGTH_SHORT).show();
            }
        } else {

            if (NetworkConnectivity.isConnected(this)) {
                getDataFromAPI();
            } else {
                prepareListData();
            }

        }
    }

    /**
     * Entry point of the request chain; it starts only the first request, and each success
     * callback starts the next one.
     */
    private void getDataFromAPI() {

        getVocab();
    }

    /**
     * First step of the chain. Volley delivers both callbacks on the main thread, so the views can
     * be touched there. On error the chain stops: the later feeds are not fetched and the list is
     * not rebuilt in this pass.
     */
    private void getVocab() {

        progressView.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://wordlearn.example/api/get_groups.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        progressView.setVisibility(View.GONE);

                        System.out.println("VOCAB: " + response);

                        prefs.setJsonVocab("");

                        prefs.setJsonVocab(response);

                        // The next request starts only after this response is stored, which keeps
                        // the order groups, phrases, synonyms, words.
                        getPhrse();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);

                System.out.println(error.getMessage());
            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance(LearnWordsActivity.this).addToRequestQueue(strReq);

    }

    /**
     * Second step: caches the phrases feed and then starts the synonyms request. An error ends the
     * chain here.
     */
    private void getPhrse() {

        progressView.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://wordlearn.example/api/get_phrases.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        progressView.setVisibility(View.GONE);

                        System.out.println("PHRSE: " + response);

                        prefs.setJsonPhrase("");

                        prefs.setJsonPhrase(response);

                        getSynms();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);

                System.out.println(error.getMessage());
            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance(LearnWordsActivity.this).addToRequestQueue(strReq);
    }

    /**
     * Third step: caches the synonyms feed and then starts the words request. An error ends the
     * chain here.
     */
    private void getSynms() {

        progressView.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://wordlearn.example/api/get_synonyms.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        progressView.setVisibility(View.GONE);

                        System.out.println("SYNMS: " + response);

                        prefs.setJsonSynonyms("");

                        prefs.setJsonSynonyms(response);

                        getWords();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);

                System.out.println(error.getMessage());
            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance(LearnWordsActivity.this).addToRequestQueue(strReq);
    }

    /**
     * Last step: caches the words feed under its own key. This class never reads that key back; it
     * only uses the response to trigger the list build.
     */
    private void getWords() {

        progressView.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://wordlearn.example/api/get_words.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        progressView.setVisibility(View.GONE);

                        System.out.println("WORDS: " + response);

                        prefs.setJsonWords("");

                        prefs.setJsonWords(response);

                        // Once the words data is downloaded, build the list.
                        prepareListData();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);

                System.out.println(error.getMessage());
            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance(LearnWordsActivity.this).addToRequestQueue(strReq);
    }

    /**
     * Colours the current tab's caption blue and the other two black, then builds the list from
     * that tab's cache. A flag outside 0 to 2 would do neither.
     */
    private void prepareListData() {
        switch (flag) {
            case 0:

                vocabulary_tv.setTextColor(getResources().getColor(R.color.color_new_blue));
                phrases_tv.setTextColor(getResources().getColor(R.color.color_black));
                synonyms_tv.setTextColor(getResources().getColor(R.color.color_black));

                getVocabularyList();
                break;

            case 1:

                vocabulary_tv.setTextColor(getResources().getColor(R.color.color_black));
                phrases_tv.setTextColor(getResources().getColor(R.color.color_new_blue));
                synonyms_tv.setTextColor(getResources().getColor(R.color.color_black));

                getPhrasesList();
                break;

            case 2:

                vocabulary_tv.setTextColor(getResources().getColor(R.color.color_black));
                phrases_tv.setTextColor(getResources().getColor(R.color.color_black));
                synonyms_tv.setTextColor(getResources().getColor(R.color.color_new_blue));

                getSynonymsList();
                break;
        }
    }

    /**
     * Parses the cached groups JSON, expected as
     * {"Status":200,"Message":"Success","Groups":[...]}. Each group holds one name per language
     * key, an image, a tab and a "Topics" array. Any missing key or wrong type throws
     * JSONException; the catch then prints the trace, shows a toast and does not replace the
     * adapter.
     */
    private void getVocabularyList() {
        try {
            JSONObject result = new JSONObject(prefs.getJsonVocab());

            System.out.println("GROUP RESPONSE: " + result.toString());

            // Cleared before the status check, so a response that fails the check still yields an
            // empty list rather than the previous one.
            group_list.clear();

            // Both conditions must hold, with "Success" matched in any case. For example, Status
            // 500 skips the loop, and an empty list is shown without a toast.
            if (result.getInt("Status") == 200 && result.getString("Message")
                    .equalsIgnoreCase("Success")) {

                JSONArray jGroup = result.getJSONArray("Groups");

                for (int i = 0; i < jGroup.length(); i++) {

                    Group group = new Group();

                    JSONObject jGroupItem = jGroup.getJSONObject(i);

                    int id = jGroupItem.getInt("id");

                    group.setId(id);

                    String en = jGroupItem.getString("en");

                    group.setEn(en);

                    String ru = jGroupItem.getString("ru");

                    group.setRu(ru);

                    String es = jGroupItem.getString("es");

                    group.setEs(es);

                    String fr = jGroupItem.getString("fr");

                    group.setFr(fr);

                    String de = jGroupItem.getString("de");

                    group.setDe(de);

                    String zh_h = jGroupItem.getString("zh-H");

                    group.setZh_hans(zh_h);

                    String it = jGroupItem.getString("it");

                    group.setIt(it);

                    String pt = jGroupItem.getString("pt");

                    group.setPt(pt);

                    String ar = jGroupItem.getString("ar");

                    group.setAr(ar);

                    String ja = jGroupItem.getString("ja");

                    group.setJa(ja);

                    String image = jGroupItem.getString("image");

                    group.setImage(image);

                    // The language from prefs is used directly as a JSON key. For example, "fr"
                    // gives the same text as the fr field, while a key the object lacks throws and
                    // aborts the whole build.
                    String locale_group = jGroupItem.getString(prefs.getLanguage());

                    group.setLocale_group(locale_group);

                    String tab = jGroupItem.getString("tab");

                    group.setTab(tab);

                    // Here, we'll retrieve all the topics, using the local string.
                    JSONArray jTopic = jGroupItem.getJSONArray("Topics");

                    // Each group gets its own topic list, and these topics become the group's
                    // children in the adapter.
                    List<Topic> topic_list = new ArrayList<Topic>();

                    for (int j = 0; j < jTopic.length(); j++) {

                        Topic topic = new Topic();

                        JSONObject jTopicItem = jTopic.getJSONObject(j);

                        int t_id = jTopicItem.getInt("id");

                        topic.setId(t_id);

                        String t_en = jTopicItem.getString("en");

                        topic.setEn(t_en);

                        String t_ru = jTopicItem.getString("ru");

                        topic.setRu(t_ru);

                        String t_es = jTopicItem.getString("es");

                        topic.setEs(t_es);

                        String t_fr = jTopicItem.getString("fr");

                        topic.setFr(t_fr);

                        String t_de = jTopicItem.getString("de");

                        topic.setDe(t_de);

                        String t_zh_h = jTopicItem.getString("zh-H");

                        topic.setZh_hans(t_zh_h);

                        String t_it = jTopicItem.getString("it");

                        topic.setIt(t_it);

                        String t_pt = jTopicItem.getString("pt");

                        topic.setPt(t_pt);

                        String t_ar = jTopicItem.getString("ar");

                        topic.setAr(t_ar);

                        String t_ja = jTopicItem.getString("ja");

                        topic.setJa(t_ja);

                        String t_group = jTopicItem.getString("group");

                        topic.setGroup(t_group);

                        // Same lookup as for the group name, so the language key must exist on
                        // every topic too.
                        String locale_topic = jTopicItem.getString(prefs.getLanguage());

                        topic.setLocale_topic(locale_topic);

                        topic_list.add(topic);
                    }

                    group.setT_list(topic_list);

                    group_list.add(group);
                }

            }

            // A new adapter on every build, and it is not given the current search text. A filter
            // is applied again only on the next edit of the search field.
            adapter = new LearnWordsExpandableListAdapter(LearnWordsActivity.this, group_list);

            expListView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.request_error_txt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same parsing as getVocabularyList, reading the phrases cache instead; the JSON shape and
     * failure handling are the same.
     */
    private void getPhrasesList() {
        try {
            JSONObject result = new JSONObject(prefs.getJsonPhrase());

            System.out.println("GROUP RESPONSE: " + result.toString());

            // Cleared before the status check, as in the vocabulary builder.
            group_list.clear();

            if (result.getInt("Status") == 200 && result.getString("Message")
                    .equalsIgnoreCase("Success")) {

                JSONArray jGroup = result.getJSONArray("Groups");

                for (int i = 0; i < jGroup.length(); i++) {

                    Group group = new Group();

                    JSONObject jGroupItem = jGroup.getJSONObject(i);

                    int id = jGroupItem.getInt("id");

                    group.setId(id);

                    String en = jGroupItem.getString("en");

                    group.setEn(en);

                    String ru = jGroupItem.getString("ru");

                    group.setRu(ru);

                    String es = jGroupItem.getString("es");

                    group.setEs(es);

                    String fr = jGroupItem.getString("fr");

                    group.setFr(fr);

                    String de = jGroupItem.getString("de");

                    group.setDe(de);

                    String zh_h = jGroupItem.getString("zh-H");

                    group.setZh_hans(zh_h);

                    String it = jGroupItem.getString("it");

                    group.setIt(it);

                    String pt = jGroupItem.getString("pt");

                    group.setPt(pt);

                    String ar = jGroupItem.getString("ar");

                    group.setAr(ar);

                    String ja = jGroupItem.getString("ja");

                    group.setJa(ja);

                    String image = jGroupItem.getString("image");

                    group.setImage(image);

                    String locale_group = jGroupItem.getString(prefs.getLanguage());

                    group.setLocale_group(locale_group);

                    String tab = jGroupItem.getString("tab");

                    group.setTab(tab);

                    // Here, we'll retrieve all the topics, using the local string.
                    JSONArray jTopic = jGroupItem.getJSONArray("Topics");

                    List<Topic> topic_list = new ArrayList<Topic>();

                    for (int j = 0; j < jTopic.length(); j++) {

                        Topic topic = new Topic();

                        JSONObject jTopicItem = jTopic.getJSONObject(j);

                        int t_id = jTopicItem.getInt("id");

                        topic.setId(t_id);

                        String t_en = jTopicItem.getString("en");

                        topic.setEn(t_en);

                        String t_ru = jTopicItem.getString("ru");

                        topic.setRu(t_ru);

                        String t_es = jTopicItem.getString("es");

                        topic.setEs(t_es);

                        String t_fr = jTopicItem.getString("fr");

                        topic.setFr(t_fr);

                        String t_de = jTopicItem.getString("de");

                        topic.setDe(t_de);

                        String t_zh_h = jTopicItem.getString("zh-H");

                        topic.setZh_hans(t_zh_h);

                        String t_it = jTopicItem.getString("it");

                        topic.setIt(t_it);

                        String t_pt = jTopicItem.getString("pt");

                        topic.setPt(t_pt);

                        String t_ar = jTopicItem.getString("ar");

                        topic.setAr(t_ar);

                        String t_ja = jTopicItem.getString("ja");

                        topic.setJa(t_ja);

                        String t_group = jTopicItem.getString("group");

                        topic.setGroup(t_group);

                        String locale_topic = jTopicItem.getString(prefs.getLanguage());

                        topic.setLocale_topic(locale_topic);

                        topic_list.add(topic);
                    }

                    group.setT_list(topic_list);

                    group_list.add(group);
                }

            }

            // Replaces the adapter, dropping any filter the previous one held.
            adapter = new LearnWordsExpandableListAdapter(LearnWordsActivity.this, group_list);

            expListView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.request_error_txt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same parsing as getVocabularyList, reading the synonyms cache instead; the JSON shape and
     * failure handling are the same.
     */
    private void getSynonymsList() {
        try {
            JSONObject result = new JSONObject(prefs.getJsonSynonyms());

            System.out.println("GROUP RESPONSE: " + result.toString());

            // Cleared before the status check, as in the vocabulary builder.
            group_list.clear();

            if (result.getInt("Status") == 200 && result.getString("Message")
                    .equalsIgnoreCase("Success")) {

                JSONArray jGroup = result.getJSONArray("Groups");

                for (int i = 0; i < jGroup.length(); i++) {

                    Group group = new Group();

                    JSONObject jGroupItem = jGroup.getJSONObject(i);

                    int id = jGroupItem.getInt("id");

                    group.setId(id);

                    String en = jGroupItem.getString("en");

                    group.setEn(en);

                    String ru = jGroupItem.getString("ru");

                    group.setRu(ru);

                    String es = jGroupItem.getString("es");

                    group.setEs(es);

                    String fr = jGroupItem.getString("fr");

                    group.setFr(fr);

                    String de = jGroupItem.getString("de");

                    group.setDe(de);

                    String zh_h = jGroupItem.getString("zh-H");

                    group.setZh_hans(zh_h);

                    String it = jGroupItem.getString("it");

                    group.setIt(it);

                    String pt = jGroupItem.getString("pt");

                    group.setPt(pt);

                    String ar = jGroupItem.getString("ar");

                    group.setAr(ar);

                    String ja = jGroupItem.getString("ja");

                    group.setJa(ja);

                    String image = jGroupItem.getString("image");

                    group.setImage(image);

                    String locale_group = jGroupItem.getString(prefs.getLanguage());

                    group.setLocale_group(locale_group);

                    String tab = jGroupItem.getString("tab");

                    group.setTab(tab);

                    // Here, we'll retrieve all the topics, using the local string.
                    JSONArray jTopic = jGroupItem.getJSONArray("Topics");

                    List<Topic> topic_list = new ArrayList<Topic>();

                    for (int j = 0; j < jTopic.length(); j++) {

                        Topic topic = new Topic();

                        JSONObject jTopicItem = jTopic.getJSONObject(j);

                        int t_id = jTopicItem.getInt("id");

                        topic.setId(t_id);

                        String t_en = jTopicItem.getString("en");

                        topic.setEn(t_en);

                        String t_ru = jTopicItem.getString("ru");

                        topic.setRu(t_ru);

                        String t_es = jTopicItem.getString("es");

                        topic.setEs(t_es);

                        String t_fr = jTopicItem.getString("fr");

                        topic.setFr(t_fr);

                        String t_de = jTopicItem.getString("de");

                        topic.setDe(t_de);

                        String t_zh_h = jTopicItem.getString("zh-H");

                        topic.setZh_hans(t_zh_h);

                        String t_it = jTopicItem.getString("it");

                        topic.setIt(t_it);

                        String t_pt = jTopicItem.getString("pt");

                        topic.setPt(t_pt);

                        String t_ar = jTopicItem.getString("ar");

                        topic.setAr(t_ar);

                        String t_ja = jTopicItem.getString("ja");

                        topic.setJa(t_ja);

                        String t_group = jTopicItem.getString("group");

                        topic.setGroup(t_group);

                        String locale_topic = jTopicItem.getString(prefs.getLanguage());

                        topic.setLocale_topic(locale_topic);

                        topic_list.add(topic);
                    }

                    group.setT_list(topic_list);

                    group_list.add(group);
                }

            }

            // Replaces the adapter, dropping any filter the previous one held.
            adapter = new LearnWordsExpandableListAdapter(LearnWordsActivity.this, group_list);

            expListView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.request_error_txt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each tab tap sets flag and then runs setup, loading and the marker update in that order.
     * Online, the list changes only when the fourth response arrives; offline, it is rebuilt at
     * once from the cache.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.vocabulary_lin:

                flag = 0;
                // Looks the views up again and swaps in a new group_list. Listeners added by
                // setListener stay attached, because the lookups return the same views.
                initialize();
                setData();
                setActiveButton();
                break;

            case R.id.phrases_lin:

                flag = 1;
                initialize();
                setData();
                setActiveButton();
                break;

            case R.id.synonyms_lin:

                flag = 2;
                initialize();
                setData();
                setActiveButton();
                break;

            // Refresh keeps the current flag; it downloads again when online and otherwise
            // rebuilds the same tab from the cache.
            case R.id.refresh_iv:

                initialize();
                setData();
                setActiveButton();
                break;
        }
    }

    /**
     * Shows only the marker of the current tab and loads the active drawable for the phrases or
     * synonyms icon when that tab is chosen. The last branch, for any other flag, hides all
     * markers.
     */
    private void setActiveButton() {

        if (flag == 0) {

            vocabulary_active.setVisibility(View.VISIBLE);
            phrases_active.setVisibility(View.GONE);
            synonyms_acitive.setVisibility(View.GONE);

            Picasso.with(LearnWordsActivity.this).load(R.drawable.vocabulary_both).into(vocabulary_deactive);
            Picasso.with(LearnWordsActivity.this).load(R.drawable.phrases_inactive).into(phrases_deactive);
            Picasso.with(LearnWordsActivity.this).load(R.drawable.synonyms_inactive).into(synonyms_deacitive);
        }

        else if (flag == 1) {

            vocabulary_active.setVisibility(View.GONE);
            phrases_active.setVisibility(View.VISIBLE);
            synonyms_acitive.setVisibility(View.GONE);

            Picasso.with(LearnWordsActivity.this).load(R.drawable.vocabulary_both).into(vocabulary_deactive);
            Picasso.with(LearnWordsActivity.this).load(R.drawable.phrases_active).into(phrases_deactive);
            Picasso.with(LearnWordsActivity.this).load(R.drawable.synonyms_inactive).into(synonyms_deacitive);
        }

        else if (flag == 2) {

            vocabulary_active.setVisibility(View.GONE);
            phrases_active.setVisibility(View.GONE);
            synonyms_acitive.setVisibility(View.VISIBLE);

            Picasso.with(LearnWordsActivity.this).load(R.drawable.vocabulary_both).into(vocabulary_deactive);
            Picasso.with(LearnWordsActivity.this).load(R.drawable.phrases_inactive).into(phrases_deactive);
            Picasso.with(LearnWordsActivity.this).load(R.drawable.synonyms_active).into(synonyms_deacitive);
        }

        else {

            vocabulary_active.setVisibility(View.GONE);
            phrases_active.setVisibility(View.GONE);
            synonyms_acitive.setVisibility(View.GONE);

            Picasso.with(LearnWordsActivity.this).load(R.drawable.vocabulary_both).into(vocabulary_deactive);
            Picasso.with(LearnWordsActivity.this).load(R.drawable.phrases_inactive).into(phrases_deactive);
            Picasso.with(LearnWordsActivity.this).load(R.drawable.synonyms_inactive).into(synonyms_deacitive);
        }
    }

    /**
     * Opens the word list for the tapped topic and passes its id and localised name. The positions
     * index the adapter's groups, the list on screen, which group_list may already have replaced.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // The positions index the current adapter, so the adapter is set by the time a child can
        // be tapped.
        int topic_id = ((Topic) adapter.getChild(groupPosition, childPosition)).getId();

        String topic_name = ((Topic) adapter.getChild(groupPosition, childPosition))
                .getLocale_topic();

        Intent intent = new Intent(LearnWordsActivity.this, TopicWordsListActivity.class);

        // The receiving activity reads the topic by these extra keys, an int "topic_id" and a
        // String "topic_name", so the names must match on both sides.
        intent.putExtra("topic_id", topic_id);

        intent.putExtra("topic_name", topic_name);

        startActivity(intent);

        return false;
    }

    /**
     * Not cancelable, so touching outside or pressing back does not dismiss it; only the buttons
     * close it.
     */
    private void closeApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LearnWordsActivity.this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage("Are you sure you want to close this app?");
        builder.setCancelable(false);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish ends only this activity; the dialog is then cancelled so it does not stay
                // attached to a finishing window.
                finish();
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * super is not called, so back never leaves the screen directly; it always goes through the
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        closeApp();
    }

    /**
     * The toolbar's menu icon is its home button: it opens the menu of the other screens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * screens and names are parallel arrays, and the tapped index picks the same position in both.
     * For example, the third item (which = 2) opens BlogsActivity, so the order and length of the
     * two arrays must stay in step.
     */
    private void openMenu() {
        final Class[] screens = {MyAlvatiaActivity.class, PronunciationCourseActivity.class,
                BlogsActivity.class, LikeActivity.class, SettingsActivity.class};
        String[] names = {Util.getLabelString(this, 13),
                getString(R.string.pronunciation_express_course_txt), Util.getLabelString(this, 15),
                Util.getLabelString(this, 17), Util.getLabelString(this, 18)};
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.callActivityWithFinish(LearnWordsActivity.this, screens[which]);
            }
        }).show();
    }

    /**
     * Called from initialize, so it runs again on every tab tap. The title comes from a label
     * index.
     */
    private void setDrawer() {

        toolBar = (Toolbar) findViewById(R.id.toolBar);

        // Set after setDisplayHomeAsUpEnabled in onCreate, so this drawable replaces the up arrow
        // while a tap on it still reports android.R.id.home.
        toolBar.setNavigationIcon(R.drawable.menuicon);

        Util.setToolbarStyle(this, toolBar, Util.getLabelString(this,
                20), null, false);

    }
}

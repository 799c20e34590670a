/*
 * Lists blog articles, with a search box that filters them through the adapter. Each time the
 * screen resumes it either fetches the article list over the network and caches the raw JSON in
 * preferences, or, when offline, goes straight to that cache. In both cases getBlogList parses the
 * cached JSON into Blog objects and installs a new adapter. Tapping an item opens
 * BlogDetailsActivity with that item's data URL, and Back calls Util.callActivityWithFinish with
 * LearnWordsActivity.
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
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.adapter.BlogsListAdapter;
import com.alvatia.android.model.Blog;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;

import java.util.ArrayList;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogsActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Toolbar toolBar;

    private EditText search_et;
    private ListView blogs_lv;

    private BlogsListAdapter adapter;
    private AlvatiaPrefs prefs;
    private GeometricProgressView progressView;
    /**
     * Parsed blogs, rebuilt in place by getBlogList and read by position in onItemClick.
     */
    private ArrayList<Blog> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blogs);
        
        initialize();
        setListener();
    }

    private void setListener() {
        blogs_lv.setOnItemClickListener(this);
    }

    private void initialize() {
        setDrawer();
        prefs = AlvatiaPrefs.getInstance(this);
        blogs_lv  = (ListView) findViewById(R.id.blogs_lv);
        list = new ArrayList<>();
        search_et = (EditText) findViewById(R.id.search_et);
        search_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String text = search_et.getText().toString()
                        .toLowerCase();
                // The adapter only exists once the blog list has been loaded
                if (adapter != null) {
                    adapter.filter(text);
                }
            }
        });
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on creation, so coming back from a blog post
        // refetches the list. Offline, the last cached JSON is shown instead.
        if(NetworkConnectivity.isConnected(this)) {
            getBlogs();
        } else {
            prepareListData();
        }
    }

    private void getBlogs() {
        progressView.setVisibility(View.VISIBLE);
        String URL = "https://wordapp.example/api/articles/get_articles.php";
        StringRequest request = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                System.out.println("BLOGS RESPONSE: "+response);
                prefs.setJsonBlogs("");
                // The raw response is cached before parsing, so the text parsed now is the same
                // text an offline resume parses later.
                prefs.setJsonBlogs(response);
                prepareListData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the spinner is hidden; the list keeps whatever it showed
                // before, and the cache is not re-read.
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());

            }
        });
        // The request goes onto the shared Volley queue, and its listeners run later on the main
        // thread.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /*
    * Preparing the list data
    */
    private void prepareListData() {
        getBlogList();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void getBlogList() {
        try {
            // If the cached text is not valid JSON, this constructor throws before the list is
            // cleared, so the previously shown items stay.
            JSONObject jsonObject = new JSONObject(prefs.getJsonBlogs());
            System.out.println("BLOG RESPONSE: " + jsonObject.toString());
            // Cleared before refilling so that repeated resumes do not duplicate entries.
            list.clear();
            // Items are added only when Status is 200 and Message is "Success" in any letter case.
            // Otherwise the list stays empty, and an empty adapter is still installed below.
            if(jsonObject.getInt("Status") == 200) {
                if (jsonObject.getString("Message").equalsIgnoreCase("Success")) {
                    JSONArray blog_array = jsonObject.getJSONArray("Blogs");
                    for (int i = 0; i < blog_array.length(); i++) {
                        Blog blog = new Blog();
                        JSONObject blog_object = blog_array.getJSONObject(i);
                        // A missing or mistyped field throws JSONException, which ends the loop
                        // and skips installing the new adapter.
                        blog.setId(blog_object.getInt("id"));
                        blog.setTitle(blog_object.getString("title"));
                        blog.setSubtitle(blog_object.getString("subtitle"));
                        blog.setDescription(blog_object.getString("description"));
                        blog.setImage(blog_object.getString("image"));
                        blog.setData_url(blog_object.getString("data_url"));
                        list.add(blog);
                    }
                }
            }

            // A new adapter is created on each parse rather than notifying the old one. From the
            // first successful parse on, this also makes the search watcher's null check pass.
            adapter = new BlogsListAdapter(this, list);
            blogs_lv.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setDrawer() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        Util.setToolbarStyle(BlogsActivity.this, toolBar, Util.getLabelString
                (BlogsActivity.this,15), getResources().getDrawable
                (R.drawable.action_bar_blue_background_drawable), false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped blog's data URL as the "link" extra that BlogDetailsActivity loads.
        startActivity(new Intent(this, BlogDetailsActivity.class).putExtra("link",
                list.get(position).getData_url()));
    }

    @Override
    public void onBackPressed() {
        Util.callActivityWithFinish(this, LearnWordsActivity.class);
    }

}

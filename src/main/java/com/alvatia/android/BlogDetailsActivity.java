/*
 * Shows one blog post in a WebView. The page address comes from the "link" extra of the launching
 * intent. The toolbar is styled first, then the WebView is configured and pointed at that address.
 * Links tapped inside the page load back into the same WebView rather than leaving the screen.
 */
package com.alvatia.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvatia.android.util.Util;

public class BlogDetailsActivity extends AppCompatActivity {

    private Toolbar toolBar;

    private WebView blog_details_wv;

    /**
     * Page address read from the "link" intent extra, which BlogsActivity fills with the tapped
     * blog's data URL.
     */
    private String data_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_details);
        
        initialize();
    }

    private void initialize() {
        setDrawer();
        data_url = getIntent().getStringExtra("link");

        blog_details_wv = (WebView) findViewById(R.id.blog_details_wv);

        setWebView();
    }

    private void setWebView() {
        WebSettings webSettings = blog_details_wv.getSettings();
        // File-scheme access is switched off while JavaScript and plugins are switched on, so the
        // page can run scripts but cannot read local files.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        blog_details_wv.loadUrl(data_url);
        blog_details_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void setDrawer() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        Util.setToolbarStyle(BlogDetailsActivity.this, toolBar, Util.getLabelString
                (BlogDetailsActivity.this,15), getResources().getDrawable
                (R.drawable.action_bar_blue_background_drawable), false);
    }

}

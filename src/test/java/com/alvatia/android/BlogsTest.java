/*
 * Tests the article list against the local server: it loads two articles, filters them by the
 * search field, opens one in the details web view and still shows them offline. A signed-in user
 * with cached labels is set up first through AppHarness.signIn.
 */
package com.alvatia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alvatia.android.model.Blog;

import org.junit.Test;

public class BlogsTest extends AppHarness {

    static ListView list(BlogsActivity a) {
        return a.findViewById(R.id.blogs_lv);
    }

    static int count(BlogsActivity a) {
        // A value of -1 means the adapter is not set yet, which keeps "not loaded" apart from an
        // empty list.
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getCount();
    }

    BlogsActivity loaded() throws Exception {
        signIn();
        BlogsActivity a = start(BlogsActivity.class);
        // The server is expected to hold exactly two articles, so a count of two marks a finished
        // load.
        waitFor(() -> count(a) == 2);
        return a;
    }

    @Test
    public void listsSearchesAndOpensArticle() throws Exception {
        BlogsActivity a = loaded();
        EditText search = a.findViewById(R.id.search_et);
        // Setting the text filters the adapter at once, with no wait. Each of the two queries
        // leaves one row, and clearing the field brings both back.
        search.setText("Pronunciation");
        assertEquals(1, count(a));
        search.setText("every day");
        assertEquals(1, count(a));
        assertEquals("Five tips for learning words", ((Blog) list(a).getAdapter().getItem(0)).getTitle());
        search.setText("");
        assertEquals(2, count(a));

        // Position 1 is the second article. Its link is the API base plus "/articles/2.html", and
        // the page there holds the expected heading.
        list(a).performItemClick(null, 1, 1);
        Intent next = nextStarted(a);
        assertEquals(BlogDetailsActivity.class.getName(), next.getComponent().getClassName());
        String link = next.getStringExtra("link");
        assertEquals(System.getProperty("alvatia.api") + "/articles/2.html", link);
        assertTrue(call("/articles/2.html", "").contains("Why pronunciation matters"));

        BlogDetailsActivity d = start(BlogDetailsActivity.class, next);
        // The details screen loads exactly the link it received.
        assertEquals(link, shadowOf((WebView) d.findViewById(R.id.blog_details_wv)).getLastLoadedUrl());
    }

    @Test
    public void offlineListsCachedArticles() throws Exception {
        // The first load must finish online. Then, with the server stopped and online(false), a
        // new list still shows both articles, so they come from what was kept.
        loaded().finish();
        server.stop();
        LearnWordsTest.online(false);
        assertEquals(2, count(start(BlogsActivity.class)));
    }
}

/*
 * Robolectric tests for the topic browser, an expandable list of groups and topics with
 * vocabulary, phrases and synonyms tabs, a search field, offline caching and a toolbar menu.
 * loaded starts the activity and waits until the adapter shows the two vocabulary groups. online
 * switches the shadow connectivity manager between a connected Wi-Fi network and none, which
 * decides whether the screen fetches from the server or falls back to what prefs cached. Topic
 * clicks and menu choices are checked through the intents the activity starts.
 */
package com.alvatia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.alvatia.android.model.Group;
import com.alvatia.android.model.Topic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class LearnWordsTest extends AppHarness {

    /**
     * Returns null until the first load sets an adapter, hence the null checks in the waits.
     */
    static ExpandableListAdapter groups(LearnWordsActivity a) {
        return ((ExpandableListView) a.findViewById(R.id.learn_words_elv)).getExpandableListAdapter();
    }

    static String groupName(LearnWordsActivity a, int i) {
        return ((Group) groups(a).getGroup(i)).getLocale_group();
    }

    /**
     * Two groups is what the vocabulary tab shows from the server's data, so reaching it means the
     * first load is done.
     */
    LearnWordsActivity loaded() throws Exception {
        LearnWordsActivity a = start(LearnWordsActivity.class);
        waitFor(() -> groups(a) != null && groups(a).getGroupCount() == 2);
        return a;
    }

    /**
     * Passing null clears the active network, so the app sees no connection.
     */
    static void online(boolean on) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void listsTopicsPerTabAndOpensTopic() throws Exception {
        signIn();
        LearnWordsActivity a = loaded();
        // One online load fills all four cached JSON lists in prefs, which the offline test later
        // depends on.
        assertFalse(prefs.getJsonVocab().isEmpty() || prefs.getJsonPhrase().isEmpty()
                || prefs.getJsonSynonyms().isEmpty() || prefs.getJsonWords().isEmpty());
        assertEquals("Everyday life", groupName(a, 0));
        assertEquals("Nature", groupName(a, 1));
        // Child 1 of group 0 is Colours, and group 1 holds two topics.
        assertEquals("Colours", ((Topic) groups(a).getChild(0, 1)).getLocale_topic());
        assertEquals(2, groups(a).getChildrenCount(1));

        // Each tab click replaces the adapter's data, so the waits check both the group count and
        // the first group's name.
        a.findViewById(R.id.phrases_lin).performClick();
        waitFor(() -> groups(a).getGroupCount() == 1 && groupName(a, 0).equals("Conversation"));
        a.findViewById(R.id.synonyms_lin).performClick();
        waitFor(() -> groups(a).getGroupCount() == 1 && groupName(a, 0).equals("Adjectives"));
        // The synonyms tab shows its active marker once chosen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.synonyms_active).getVisibility());
        a.findViewById(R.id.vocabulary_lin).performClick();
        waitFor(() -> groups(a).getGroupCount() == 2);

        ((EditText) a.findViewById(R.id.search_et)).setText("NAT");
        assertEquals(1, groups(a).getGroupCount());
        assertEquals("Nature", groupName(a, 0));
        ((EditText) a.findViewById(R.id.search_et)).setText("");
        assertEquals(2, groups(a).getGroupCount());

        ExpandableListView elv = a.findViewById(R.id.learn_words_elv);
        elv.expandGroup(0);
        // The expansion has to be processed on the main looper before the flat positions reach the
        // topics.
        shadowOf(Looper.getMainLooper()).idle();
        // flat positions: group 0, its topics 1 and 2
        elv.performItemClick(null, 1, 0);
        // The topic's id and its localised name are passed to the word list screen.
        Intent next = nextStarted(a);
        assertEquals(TopicWordsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("topic_id", 0));
        assertEquals("Numbers", next.getStringExtra("topic_name"));

        // Refresh keeps the same order, so position 2 is still Colours, the second topic of group
        // 0.
        a.findViewById(R.id.refresh_iv).performClick();
        elv.performItemClick(null, 2, 0);
        assertEquals("Colours", nextStarted(a).getStringExtra("topic_name"));
    }

    @Test
    public void offlineUsesCacheRefreshReloadsBackAsks() throws Exception {
        signIn();
        // On a first run with no connection the screen only shows the no-internet toast, and the
        // first-run flag stays set because nothing was cached.
        online(false);
        LearnWordsActivity first = start(LearnWordsActivity.class);
        assertEquals(first.getString(R.string.no_internet_txt), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isFirstRun());

        online(true);
        // Refresh retries the fetch once online, and a successful load clears the first-run flag.
        first.findViewById(R.id.refresh_iv).performClick();
        waitFor(() -> groups(first) != null && groups(first).getGroupCount() == 2);
        assertFalse(prefs.isFirstRun());

        // With the server stopped and no network, a new screen must fill both tabs from the prefs
        // cache right away, as no wait is used here.
        server.stop();
        online(false);
        LearnWordsActivity a = start(LearnWordsActivity.class);
        assertEquals(2, groups(a).getGroupCount());
        a.findViewById(R.id.phrases_lin).performClick();
        assertEquals("Conversation", groupName(a, 0));

        // Back asks for confirmation: the negative button keeps the screen, the positive one
        // finishes it.
        a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        signIn();
        Class<?>[] screens = {MyAlvatiaActivity.class, PronunciationCourseActivity.class,
                BlogsActivity.class, LikeActivity.class, SettingsActivity.class};
        String[] names = {"My exercises", "Pronunciation Express Course", "Blogs", "Like the app", "Settings"};
        // Each pass starts a fresh screen, because choosing a menu item finishes the current one.
        for (int i = 0; i < screens.length; i++) {
            LearnWordsActivity a = start(LearnWordsActivity.class);
            Toolbar bar = a.findViewById(R.id.toolBar);
            // The menu is opened by clicking every ImageButton child of the toolbar, rather than
            // looking the button up by id.
            for (int c = 0; c < bar.getChildCount(); c++) {
                if (bar.getChildAt(c) instanceof ImageButton) {
                    bar.getChildAt(c).performClick();
                }
            }
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            // Item i must be labelled names[i] and must start screens[i]; the browser finishes
            // after starting it.
            assertEquals(names[i], menu.getListView().getAdapter().getItem(i).toString());
            menu.getListView().performItemClick(null, i, i);
            assertEquals(screens[i].getName(), nextStarted(a).getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }
}

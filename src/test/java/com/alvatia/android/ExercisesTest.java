/*
 * Robolectric tests for the exercise list screen and the create/edit screen, run against the
 * harness's server. The helpers myExercises and create sign in and set up what the server holds:
 * one four-word exercise titled Kitchen, or none. They then start MyAlvatiaActivity and wait until
 * its list shows that many rows. Each test drives views, follows the started intents into the next
 * activity, and checks both the screen and the server's stored exercises through onServer. count
 * and row are also used on CreateCustomExerciseActivity, whose word list is found under the same
 * view id.
 */
package com.alvatia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.android.model.Exercise;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My exercises (job 9) and creating/editing one (job 10). */
public class ExercisesTest extends AppHarness {

    /**
     * Reads user 1's exercises straight from the server, so assertions see what was stored rather
     * than what the screen shows.
     */
    JSONArray onServer() throws Exception {
        return json("/api.vocab/get_exercises.php", "user=1").getJSONArray("Exercises");
    }

    /**
     * Returns -1 while the list has no adapter yet, so a wait for count == 0 is not met before the
     * first load finishes.
     */
    static int count(android.app.Activity a) {
        ListView lv = a.findViewById(R.id.my_alvatia_lv);
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    /**
     * Builds a fresh row view from the adapter rather than taking a child of the list, so it works
     * without the list being laid out; clicks on its buttons still reach the adapter's listeners.
     */
    static View row(android.app.Activity a, int i) {
        ListView lv = a.findViewById(R.id.my_alvatia_lv);
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Clicks the given button of the latest dialog, then runs queued main-looper tasks so the
     * click's effects are in place for the next assertion.
     */
    static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    MyAlvatiaActivity myExercises() throws Exception {
        signIn();
        String words = "[{\"learn\":\"cup\",\"native\":\"чашка\"},{\"learn\":\"plate\",\"native\":\"тарелка\"},"
                + "{\"learn\":\"fork\",\"native\":\"вилка\"},{\"learn\":\"knife\",\"native\":\"нож\"}]";
        // Stores the exercise before the screen starts, so the first load shows it; the words JSON
        // is URL-encoded because it holds quotes, brackets and Cyrillic text.
        call("/api/set_exercise.php", "user=1&title=Kitchen&words=" + URLEncoder.encode(words, StandardCharsets.UTF_8));
        MyAlvatiaActivity a = start(MyAlvatiaActivity.class);
        // Waits for the load to finish with exactly that one exercise.
        waitFor(() -> count(a) == 1);
        return a;
    }

    @Test
    public void listsSearchesAndOpensExercises() throws Exception {
        MyAlvatiaActivity a = myExercises();
        View row = row(a, 0);
        assertEquals("Kitchen", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        // The created date must be today, since the exercise was stored moments earlier.
        assertEquals("Created: " + LocalDate.now(), ((TextView) row.findViewById(R.id.created_tv)).getText().toString());

        ((EditText) a.findViewById(R.id.search_et)).setText("garden");
        // Search filters by title: garden matches nothing, while the uppercase partial KITCH still
        // matches Kitchen, so matching ignores case and accepts part of the title.
        assertEquals(0, count(a));
        ((EditText) a.findViewById(R.id.search_et)).setText("KITCH");
        assertEquals(1, count(a));

        // Start now hands all four stored words to the word exercise screen.
        row.findViewById(R.id.start_now_bt).performClick();
        Intent start = nextStarted(a);
        assertEquals(WordExcerciseActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(4, WordsTest.extra(start, "word_list").size());

        ((ListView) a.findViewById(R.id.my_alvatia_lv)).performItemClick(row, 0, 0);
        Intent edit = nextStarted(a);
        assertEquals(CreateCustomExerciseActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Kitchen", ((Exercise) edit.getSerializableExtra("exercise")).getTitle());
        assertTrue(edit.getBooleanExtra("doUpdate", false));

        // After refresh reloads the list, position 0 must still open Kitchen.
        a.findViewById(R.id.refresh_iv).performClick();
        ((ListView) a.findViewById(R.id.my_alvatia_lv)).performItemClick(row, 0, 0);
        assertEquals("Kitchen", ((Exercise) nextStarted(a).getSerializableExtra("exercise")).getTitle());

        // Add opens the same editor with no exercise extra, which makes it a new exercise.
        a.findViewById(R.id.add_exercise_iv).performClick();
        Intent add = nextStarted(a);
        assertEquals(CreateCustomExerciseActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("exercise"));
    }

    @Test
    public void deleteAsksFirstThenRemovesOnServer() throws Exception {
        MyAlvatiaActivity a = myExercises();
        // Cancelling the confirmation must leave the server untouched; the sleep gives any request
        // that had been sent time to arrive before the server is read.
        row(a, 0).findViewById(R.id.close_bt).performClick();
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        Thread.sleep(200);
        assertEquals(1, onServer().length());

        row(a, 0).findViewById(R.id.close_bt).performClick();
        // Confirming deletes the exercise: the row goes, a success toast shows and the server list
        // empties. A later search still finds nothing, so the filter's data dropped the item too.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(a) == 0);
        assertEquals(a.getString(R.string.delete_exercise_success_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, onServer().length());
        ((EditText) a.findViewById(R.id.search_et)).setText("kit");
        assertEquals(0, count(a));
    }

    /**
     * Fills the native and learned-word fields, then presses add; when validation fails, the error
     * sits on the field and no word is added.
     */
    static void addWord(CreateCustomExerciseActivity c, String nativeWord, String learn) {
        ((EditText) c.findViewById(R.id.native_et)).setText(nativeWord);
        ((EditText) c.findViewById(R.id.translation_et)).setText(learn);
        c.findViewById(R.id.add_word_bt).performClick();
    }

    /**
     * Opens the editor through the add button's intent, so it receives exactly what
     * MyAlvatiaActivity sends.
     */
    CreateCustomExerciseActivity create() throws Exception {
        signIn();
        MyAlvatiaActivity a = start(MyAlvatiaActivity.class);
        // Waiting for 0 rather than accepting -1 ensures the empty list finished loading before
        // add is pressed.
        waitFor(() -> count(a) == 0);
        a.findViewById(R.id.add_exercise_iv).performClick();
        return start(CreateCustomExerciseActivity.class, nextStarted(a));
    }

    @Test
    public void createsAndUpdatesExercise() throws Exception {
        CreateCustomExerciseActivity c = create();
        String[] learn = {"sun", "moon", "star", "sky"};
        // Each native word is the learned word plus a suffix, which lets the saved JSON be checked
        // pair by pair.
        for (String w : learn) addWord(c, w + "-ru", w);
        assertEquals(4, count(c));
        ((EditText) c.findViewById(R.id.title_et)).setText("Space");
        c.findViewById(R.id.save_exercise_bt).performClick();
        // The editor finishes once the save completes.
        waitFor(c::isFinishing);
        assertEquals(c.getString(R.string.exercise_save_success_msg), ShadowToast.getTextOfLatestToast());
        JSONObject saved = onServer().getJSONObject(0);
        assertEquals("Space", saved.getString("title"));
        assertEquals(LocalDate.now().toString(), saved.getString("created"));
        assertEquals(4, saved.getJSONArray("words").length());
        // Word order is kept: index 1 holds the second word added, moon, with moon-ru as its
        // native word.
        assertEquals("moon", saved.getJSONArray("words").getJSONObject(1).getString("learn"));
        assertEquals("moon-ru", saved.getJSONArray("words").getJSONObject(1).getString("native"));

        MyAlvatiaActivity my = start(MyAlvatiaActivity.class);
        waitFor(() -> count(my) == 1);
        ((ListView) my.findViewById(R.id.my_alvatia_lv)).performItemClick(null, 0, 0);
        CreateCustomExerciseActivity e = start(CreateCustomExerciseActivity.class, nextStarted(my));
        EditText title = e.findViewById(R.id.title_et);
        assertEquals("Space", title.getText().toString());
        title.setText("Night sky");
        e.findViewById(R.id.save_exercise_bt).performClick();
        waitFor(e::isFinishing);
        // Editing shows the update message and replaces the stored exercise rather than adding
        // one, so the server still holds a single exercise.
        assertEquals(e.getString(R.string.exercise_update_success_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, onServer().length());
        assertEquals("Night sky", onServer().getJSONObject(0).getString("title"));
    }

    @Test
    public void needsTitleAndFourWordsAndRemovesWords() throws Exception {
        CreateCustomExerciseActivity c = create();
        EditText nativeEt = c.findViewById(R.id.native_et);
        // An empty native word sets an error on its field and adds nothing.
        addWord(c, "", "sun");
        assertEquals(c.getString(R.string.no_native_word_error_txt), nativeEt.getError().toString());
        assertEquals(0, count(c));
        for (String w : new String[] {"sun", "moon", "star", "sky"}) addWord(c, w + "-ru", w);

        // Removing a word asks first; confirming drops the list from four words to three.
        row(c, 3).findViewById(R.id.close_bt).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, count(c));

        // Without a title, saving sets an error on the title field.
        c.findViewById(R.id.save_exercise_bt).performClick();
        EditText title = c.findViewById(R.id.title_et);
        assertEquals(c.getString(R.string.no_exercise_title_error_txt), title.getError().toString());
        title.setText("Space");
        // With a title but only three words, the four-word minimum blocks saving with a toast.
        c.findViewById(R.id.save_exercise_bt).performClick();
        assertEquals("Exercise must have atleast 4 words.", ShadowToast.getTextOfLatestToast());
        // The sleep and idle let any save request run, so the checks that the editor stays open
        // and the server stays empty mean something.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.isFinishing());
        assertEquals(0, onServer().length());
    }
}

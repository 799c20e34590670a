/*
 * Robolectric tests for a chain of screens: topic words list, word exercise, then word test, each
 * started with the intent the screen before it produced. topicIntent signs in with ru as the
 * language and clicks the first topic of the first group. topic and exerciseIntent build on it to
 * give a loaded word list, or an exercise intent for the first two words. Text-to-speech and
 * speech recognition run through Robolectric shadows. Results are read from the word_list and list
 * extras of the started intents, from row views and from toasts.
 */
package com.alvatia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.android.model.Word;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-8: topic words, word exercise, word test; each opened by the intent of the screen before. */
public class WordsTest extends AppHarness {

    Intent topicIntent() throws Exception {
        signIn();
        prefs.setLanguage("ru");
        LearnWordsActivity a = start(LearnWordsActivity.class);
        waitFor(() -> LearnWordsTest.groups(a) != null && LearnWordsTest.groups(a).getGroupCount() == 2);
        ExpandableListView elv = a.findViewById(R.id.learn_words_elv);
        elv.expandGroup(0);
        // Position 1 after expanding group 0 is that group's first topic, the same click
        // LearnWordsTest checks.
        elv.performItemClick(null, 1, 0);
        return nextStarted(a);
    }

    /**
     * Counts rows minus footers, because a free user's list adds a footer; -1 means there is no
     * adapter yet.
     */
    static int words(TopicWordsListActivity a) {
        ListView lv = a.findViewById(R.id.words_lv);
        return lv.getAdapter() == null ? -1 : lv.getCount() - lv.getFooterViewsCount();
    }

    /**
     * Clicks the tick box on a freshly built row view for that position.
     */
    static void tick(TopicWordsListActivity a, int row) {
        ListView lv = a.findViewById(R.id.words_lv);
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.tick_ck).performClick();
    }

    /**
     * expected is the visible word count: 20 for a free user and 24 for premium in these tests.
     */
    TopicWordsListActivity topic(int expected) throws Exception {
        TopicWordsListActivity a = start(TopicWordsListActivity.class, topicIntent());
        waitFor(() -> words(a) == expected);
        return a;
    }

    Intent exerciseIntent() throws Exception {
        // Ticks the first two words, one and two, then returns the intent that starts the
        // exercise.
        TopicWordsListActivity a = topic(20);
        tick(a, 0);
        tick(a, 1);
        a.findViewById(R.id.start_exercise_bt).performClick();
        return nextStarted(a);
    }

    /**
     * The cast is unchecked because the extra comes back as a plain Serializable.
     */
    @SuppressWarnings("unchecked")
    static ArrayList<Word> extra(Intent i, String key) {
        return (ArrayList<Word>) i.getSerializableExtra(key);
    }

    @Test
    public void freeUserSeesTwentyWordsSearchesAndStartsExercise() throws Exception {
        TopicWordsListActivity a = topic(20);
        ListView lv = a.findViewById(R.id.words_lv);
        assertEquals(1, lv.getFooterViewsCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("one", ((TextView) row.findViewById(R.id.learn_word_tv)).getText().toString());
        assertEquals("один", ((TextView) row.findViewById(R.id.native_word_tv)).getText().toString());
        // Each sound click creates a new TextToSpeech and shuts down the previous one. Speech only
        // happens after onInit reports success, so the test fires that callback itself.
        row.findViewById(R.id.sound_iv).performClick();
        ShadowTextToSpeech first = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        row.findViewById(R.id.sound_iv).performClick();
        ShadowTextToSpeech second = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(first.isShutdown());
        second.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("one", second.getLastSpokenText());

        ((EditText) a.findViewById(R.id.search_et)).setText("teen");
        assertEquals(7, words(a));
        ((EditText) a.findViewById(R.id.search_et)).setText("");
        assertEquals(20, words(a));

        // With nothing ticked the exercise cannot start, and a toast says why.
        a.findViewById(R.id.start_exercise_bt).performClick();
        assertEquals(a.getString(R.string.no_word_for_exercise_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Select all ticks every visible word: word_list carries the selected words and list the
        // whole shown list, 20 each here.
        a.findViewById(R.id.select_all_ck).performClick();
        a.findViewById(R.id.start_exercise_bt).performClick();
        Intent next = nextStarted(a);
        assertEquals(WordExcerciseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, extra(next, "word_list").size());
        assertEquals(20, extra(next, "list").size());

        // The premium button opens settings and finishes this screen.
        a.findViewById(R.id.go_premium_bt).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void premiumUserSeesAllWordsAndPicksSome() throws Exception {
        // A premium user sees all 24 words and no footer.
        prefs.setPremium(true);
        TopicWordsListActivity a = topic(24);
        assertEquals(0, ((ListView) a.findViewById(R.id.words_lv)).getFooterViewsCount());
        // Ticking row 0 twice clears it again, leaving only twenty-four selected.
        tick(a, 0);
        tick(a, 23);
        tick(a, 0);
        a.findViewById(R.id.start_exercise_bt).performClick();
        ArrayList<Word> picked = extra(nextStarted(a), "word_list");
        assertEquals(1, picked.size());
        assertEquals("twenty-four", picked.get(0).getLearn_str());
    }

    @Test
    public void selectionStartsAfreshWhenTheListReloads() throws Exception {
        // Uses a controller so the activity can be taken through stop and restart.
        ActivityController<TopicWordsListActivity> c = Robolectric.buildActivity(TopicWordsListActivity.class, topicIntent()).setup();
        TopicWordsListActivity a = c.get();
        waitFor(() -> words(a) == 20);
        tick(a, 0);
        a.findViewById(R.id.start_exercise_bt).performClick();
        nextStarted(a);
        // Keeps the current adapter so the wait can tell when the reload after restart replaces
        // it.
        Object shown = ((ListView) a.findViewById(R.id.words_lv)).getAdapter();
        c.pause().stop().restart().start().resume();
        waitFor(() -> ((ListView) a.findViewById(R.id.words_lv)).getAdapter() != shown);
        // Only row 1 is ticked after the reload, so the earlier tick of row 0 must not carry over.
        tick(a, 1);
        a.findViewById(R.id.start_exercise_bt).performClick();
        ArrayList<Word> picked = extra(nextStarted(a), "word_list");
        assertEquals(1, picked.size());
        assertEquals("two", picked.get(0).getLearn_str());
    }

    static View holder(WordExcerciseActivity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.word_exercise_rv);
        // findViewHolderForAdapterPosition only finds laid-out holders, so the recycler is
        // measured and given a 1000 by 1000 area first.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static int mark(WordExcerciseActivity a, int pos) {
        ImageView tick = holder(a, pos).findViewById(R.id.tick_iv);
        // Returns 0 when the tick image is hidden, otherwise the drawable resource it was made
        // from, such as tick_navy_blue or cross.
        return tick.getVisibility() != View.VISIBLE ? 0 : shadowOf(tick.getDrawable()).getCreatedFromResId();
    }

    static ShadowSpeechRecognizer rec() {
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    static void say(String... words) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        // Delivers the given strings to the latest recognizer as its recognition results.
        rec().triggerOnResults(b);
    }

    @Test
    public void exerciseTicksSpokenWordAndStartsTest() throws Exception {
        Intent intent = exerciseIntent();
        WordExcerciseActivity a = start(WordExcerciseActivity.class, intent);
        RecyclerView rv = a.findViewById(R.id.word_exercise_rv);
        // Two ticked words give two exercise rows, in list order.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("two", ((TextView) holder(a, 1).findViewById(R.id.learn_word_tv)).getText().toString());
        assertEquals(0, mark(a, 0));

        // Listening needs the audio permission, so it is granted before the mike click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        holder(a, 0).findViewById(R.id.mike_iv).performClick();
        // Neither result is exactly one, yet One with a capital and a trailing space marks the row
        // right, so a result matches regardless of case and surrounding spaces.
        say("uno", "One ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.tick_navy_blue, mark(a, 0));

        a.findViewById(R.id.start_test_bt).performClick();
        // The test screen receives the two exercise words plus the full 20-word list.
        Intent next = nextStarted(a);
        assertEquals(WordTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, extra(next, "word_list").size());
        assertEquals(20, extra(next, "list").size());
    }

    @Test
    public void exerciseNeedsPermissionAndCrossesWrongOrNoSpeech() throws Exception {
        WordExcerciseActivity a = start(WordExcerciseActivity.class, exerciseIntent());
        // Reset so the next assertion shows whether the click itself created a recognizer.
        ShadowSpeechRecognizer.reset();
        holder(a, 0).findViewById(R.id.mike_iv).performClick();
        // Without the permission, the click asks for it instead of listening.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(android.Manifest.permission.RECORD_AUDIO,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        holder(a, 0).findViewById(R.id.mike_iv).performClick();
        // Saying two for the word one, and a no-match error for row 1, both end in a cross.
        say("two");
        holder(a, 1).findViewById(R.id.mike_iv).performClick();
        rec().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.cross, mark(a, 0));
        assertEquals(R.drawable.cross, mark(a, 1));
    }

    /**
     * Starts the exercise from the given intent and goes straight on to the test.
     */
    WordTestActivity wordTest(Intent exercise) throws Exception {
        WordExcerciseActivity e = start(WordExcerciseActivity.class, exercise);
        e.findViewById(R.id.start_test_bt).performClick();
        return start(WordTestActivity.class, nextStarted(e));
    }

    /** Right answer: the button showing the question's native word. */
    static void answer(WordTestActivity a, boolean right) {
        ViewPager vp = a.findViewById(R.id.word_test_vp);
        // Each page is tagged with its position, so the current page is found by its item index.
        View page = vp.findViewWithTag(vp.getCurrentItem());
        String learn = ((TextView) page.findViewById(R.id.word_tv)).getText().toString();
        String nativeWord = null;
        // The right native word is looked up in the test intent's word_list by the learned word
        // shown on the page.
        for (Word w : extra(a.getIntent(), "word_list")) {
            if (w.getLearn_str().equals(learn)) nativeWord = w.getNative_str();
        }
        for (int id : new int[] {R.id.ans1_bt, R.id.ans2_bt, R.id.ans3_bt, R.id.ans4_bt}) {
            Button b = page.findViewById(id);
            // Clicks the first button showing that native word when right is true, or the first
            // one not showing it when right is false.
            if (b.getText().toString().equals(nativeWord) == right) {
                b.performClick();
                return;
            }
        }
        // Reached only when no button fits, for example when every button shows the right word.
        fail("no such answer on " + learn);
    }

    @Test
    public void testScoresRightAnswers() throws Exception {
        WordTestActivity a = wordTest(exerciseIntent());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.word_test_vp)).getAdapter().getCount());
        answer(a, true);
        // Idling lets the pager move to the next question before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        answer(a, false);
        // The score is right answers over questions, 1 of 2, worded in the ru language topicIntent
        // set; the test then finishes.
        assertEquals("Счёт: 1/2", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void narrowSearchGivesTestWithFewerAnswers() throws Exception {
        TopicWordsListActivity t = topic(20);
        ((EditText) t.findViewById(R.id.search_et)).setText("six");
        tick(t, 0);
        t.findViewById(R.id.start_exercise_bt).performClick();
        WordTestActivity a = wordTest(nextStarted(t));
        View page = ((ViewPager) a.findViewById(R.id.word_test_vp)).findViewWithTag(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ans2_bt).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ans3_bt).getVisibility());
        answer(a, true);
        assertEquals("Счёт: 1/1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repetitionsRepeatQuestionsAndTimeoutCountsAsWrong() throws Exception {
        WordExcerciseActivity e = start(WordExcerciseActivity.class, exerciseIntent());
        // Repeats are set after the exercise opens but before the test starts, and the test
        // reflects them: 2 words times 2 repeats gives 4 pages.
        prefs.setNoOfRepeatation(2);
        e.findViewById(R.id.start_test_bt).performClick();
        WordTestActivity a = start(WordTestActivity.class, nextStarted(e));
        assertEquals(4, ((ViewPager) a.findViewById(R.id.word_test_vp)).getAdapter().getCount());
        answer(a, true);
        // Each unanswered question times out within 10 seconds of looper time and counts as wrong,
        // so three timeouts end the test at 1 of 4.
        for (int i = 0; i < 3; i++) {
            assertFalse(a.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals("Счёт: 1/4", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}

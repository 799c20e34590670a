/*
 * Robolectric tests of the pronunciation course flow against the local server, with user 1 signed
 * in through AppHarness.signIn. They cover the purchase, the lessons list, and the video,
 * drag-and-drop, sentence and song steps. Most tests walk the screens in order by clicking a
 * button, waiting for the started intent with click, and building the activity it names with open.
 * Server state such as the user's lesson and purchase status is read back through call and json.
 * Media, speech, permissions and the video extractor are driven through Robolectric shadows and
 * reflection.
 */
package com.alvatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alvatia.android.model.Lesson;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import uk.breedrapps.vimeoextractor.OnVimeoExtractionListener;
import uk.breedrapps.vimeoextractor.VimeoExtractor;
import uk.breedrapps.vimeoextractor.VimeoVideo;

public class CourseTest extends AppHarness {

    private String api() {
        return System.getProperty("alvatia.api");
    }

    /**
     * Reads user 1's current lesson from the server, as a string such as "2".
     */
    private String userLesson() throws Exception {
        return json("/api.vocab/user_lesson.php", "id=1").getString("Lesson");
    }

    /**
     * Reads user 1's purchase state from the server as "TRUE" or "FALSE".
     */
    private String courseStatus() throws Exception {
        return json("/api.vocab/course_status.php", "user=1").getString("Return");
    }

    /**
     * Builds whatever activity the intent names, so a test can follow the app from screen to
     * screen.
     */
    private Activity open(Intent intent) throws Exception {
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private Intent click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return nextStarted(a);
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private Lesson lessonOf(Intent intent) {
        return (Lesson) intent.getSerializableExtra("lesson");
    }

    /**
     * The server is expected to hold two lessons, so a count of two marks a finished load.
     */
    private ListView lessonsList(Activity lessons) throws Exception {
        ListView lv = lessons.findViewById(R.id.lessons_lv);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        return lv;
    }

    private void clickRow(ListView lv, int position) {
        // The row is built through the adapter so the item-click listener gets a real row view,
        // which the lock check may read.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** The lessons screen with n open lessons (as prefs hold them); opens lesson n. */
    private Intent lessonIntent(int n) throws Exception {
        signIn();
        prefs.setCompletedLessons(n);
        Activity lessons = start(PronunciationCourseLessonsActivity.class);
        // Rows are zero-based, so lesson n is row n-1. For example, n = 2 marks two lessons open
        // and clicks row 1.
        clickRow(lessonsList(lessons), n - 1);
        return nextStarted(lessons);
    }

    /**
     * The screen is expected to play the 720p rendition served at the API base, for example
     * ".../media/101-720p.mp4". The wait covers the asynchronous extraction.
     */
    private void assertPlaysVideo(Intent intent, String id) throws Exception {
        assertOpens(VimeoVideoActivity.class, intent);
        assertEquals(id, intent.getStringExtra("vimeo_vid_id"));
        VideoView vv = open(intent).findViewById(R.id.vimeo_vv);
        waitFor(() -> shadowOf(vv).getVideoURIString() != null);
        assertEquals(api() + "/media/" + id + "-720p.mp4", shadowOf(vv).getVideoURIString());
    }

    @Test
    public void courseInfoPurchaseAndStart() throws Exception {
        signIn();
        PronunciationCourseActivity course = start(PronunciationCourseActivity.class);
        TextView lessonsTv = course.findViewById(R.id.lessons_tv);
        TextView price = course.findViewById(R.id.price_tv);
        // A count starting with "2 " shows the course info has loaded.
        waitFor(() -> lessonsTv.getText().toString().startsWith("2 "));
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals(course.getString(R.string.purchase_course_price), price.getText().toString());

        // Before purchase neither start nor restore opens anything or changes the server state.
        course.findViewById(R.id.start_course_bt).performClick();
        course.findViewById(R.id.restore_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(course).getNextStartedActivity());
        assertFalse(prefs.isCoursePurchased());
        assertEquals("FALSE", courseStatus());

        // A purchase callback for another product is ignored. Sleeping and idling give any request
        // it might send time to land before the status is checked.
        course.onProductPurchased("premium", null);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(course).getNextStartedActivity());
        assertEquals("FALSE", courseStatus());

        // The course product marks the purchase on the server and in prefs, then opens the
        // lessons.
        course.onProductPurchased(course.getString(R.string.sku_course_purchase), null);
        assertOpens(PronunciationCourseLessonsActivity.class, nextStarted(course));
        assertEquals("TRUE", courseStatus());
        assertTrue(prefs.isCoursePurchased());

        // Starting with no completed lessons opens the list and raises the count to 1, so the
        // first lesson becomes open.
        prefs.setCompletedLessons(0);
        assertOpens(PronunciationCourseLessonsActivity.class, click(course, R.id.start_course_bt));
        assertEquals(1, prefs.getCompletedLessons());
    }

    @Test
    public void lockedAndUnlockedLessons() throws Exception {
        signIn();
        prefs.setCompletedLessons(1);
        Activity lessons = start(PronunciationCourseLessonsActivity.class);
        ListView lv = lessonsList(lessons);
        assertTrue(((Lesson) lv.getAdapter().getItem(0)).isUnlocked());
        assertFalse(((Lesson) lv.getAdapter().getItem(1)).isUnlocked());

        // A locked row only shows the lock toast.
        clickRow(lv, 1);
        assertEquals(lessons.getString(R.string.lesson_lock_error_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lessons).getNextStartedActivity());

        // Opening lesson 1 also records it as the current lesson in prefs.
        clickRow(lv, 0);
        Intent video = nextStarted(lessons);
        assertOpens(PronunciationCourseLessonVideoSectionActivity.class, video);
        assertEquals(1, lessonOf(video).getLesson_no());
        assertEquals(1, prefs.getCurrentLesson());
    }

    @Test
    public void videoStep() throws Exception {
        Activity video = open(lessonIntent(1));
        WebView transcript = video.findViewById(R.id.transcript_wv);
        assertEquals(api() + "/transcripts/1.html", shadowOf(transcript).getLastLoadedUrl());
        // The transcript toggles between VISIBLE and INVISIBLE, not GONE.
        video.findViewById(R.id.transcript_bt).performClick();
        assertEquals(View.VISIBLE, transcript.getVisibility());
        video.findViewById(R.id.transcript_bt).performClick();
        assertEquals(View.INVISIBLE, transcript.getVisibility());

        assertPlaysVideo(click(video, R.id.player_iv), "101");

        Intent dragDrop = click(video, R.id.start_exercises_bt);
        assertOpens(PronunciationCourseLessonDragDropExerciseSectionActivity.class, dragDrop);
        assertEquals(1, lessonOf(dragDrop).getLesson_no());

        // lesson 2 (no drag-and-drop) as the last open lesson
        call("/api/complete_lesson.php", "id=1&lesson=2");
        // Lesson 2 has no drag-and-drop, so the exercises button reads "finish". It returns to the
        // course screen and moves the user on to lesson 3 on the server.
        Activity video2 = open(lessonIntent(2));
        TextView finish = video2.findViewById(R.id.start_exercises_bt);
        assertEquals(video2.getString(R.string.finish_txt), finish.getText().toString());
        assertOpens(PronunciationCourseActivity.class, click(video2, R.id.start_exercises_bt));
        assertEquals("3", userLesson());
    }

    /**
     * Finds the pool word with this exact text and fails the test if there is none.
     */
    private View word(ViewGroup pool, String text) {
        for (int i = 0; i < pool.getChildCount(); i++) {
            if (((TextView) pool.getChildAt(i)).getText().toString().equals(text)) return pool.getChildAt(i);
        }
        throw new AssertionError("no word " + text);
    }

    /**
     * Builds a drop event that carries the dragged view as local state and its text as clip data.
     * It hands the event straight to the activity's drag listener, so no drag gesture is needed.
     */
    private void drop(PronunciationCourseLessonDragDropExerciseSectionActivity a, ViewGroup box, View w) {
        ClipData clip = ClipData.newPlainText("data", ((TextView) w).getText());
        DragEvent e = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(w)
                .setClipData(clip).setClipDescription(clip.getDescription()).build();
        a.onDrag(box, e);
    }

    /**
     * Reads the colour of a plain colour background that the check step is expected to set.
     */
    private int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void dragAndDropStep() throws Exception {
        Intent intent = click(open(lessonIntent(1)), R.id.start_exercises_bt);
        PronunciationCourseLessonDragDropExerciseSectionActivity dnd =
                (PronunciationCourseLessonDragDropExerciseSectionActivity) open(intent);
        ViewGroup pool = dnd.findViewById(R.id.input_layout_fl);
        ViewGroup box1 = dnd.findViewById(R.id.drag_output1_lin), box2 = dnd.findViewById(R.id.drag_output2_lin);
        // Lesson 1's pool holds six words. Four are dropped, two into each box, leaving two.
        assertEquals(6, pool.getChildCount());
        View ship = word(pool, "ship"), sheep = word(pool, "sheep"), fool = word(pool, "fool"), bit = word(pool, "bit");
        drop(dnd, box1, ship);
        drop(dnd, box1, sheep);
        drop(dnd, box2, fool);
        drop(dnd, box2, bit);
        assertEquals(2, pool.getChildCount());
        assertEquals(2, box1.getChildCount());
        assertEquals(2, box2.getChildCount());

        // After the check, ship and fool are marked green and sheep and bit red, each in the box
        // it was dropped into.
        dnd.findViewById(R.id.check_bt).performClick();
        int green = dnd.getResources().getColor(R.color.color_correct_green_color);
        int red = dnd.getResources().getColor(R.color.color_incorrect_red_color);
        assertEquals(green, colour(ship));
        assertEquals(red, colour(sheep));
        assertEquals(green, colour(fool));
        assertEquals(red, colour(bit));

        // Redo empties both boxes and puts all six words back. The pool is looked up again in case
        // the layout was rebuilt.
        dnd.findViewById(R.id.redo_bt).performClick();
        assertEquals(0, box1.getChildCount());
        assertEquals(0, box2.getChildCount());
        assertEquals(6, ((ViewGroup) dnd.findViewById(R.id.input_layout_fl)).getChildCount());

        Intent sentence = click(dnd, R.id.next_bt);
        assertOpens(PronunciationCourseLessonSentenceExerciseSectionActivity.class, sentence);
        assertEquals(1, lessonOf(sentence).getLesson_no());
    }

    @Test
    public void sentenceStep() throws Exception {
        // Reaches the sentence step through the video and drag-and-drop steps of lesson 1.
        Intent intent = click(open(click(open(lessonIntent(1)), R.id.start_exercises_bt)), R.id.next_bt);
        Activity s = open(intent);
        String sentence = "The sheep is on the ship.";
        assertEquals(sentence, ((TextView) s.findViewById(R.id.record_title_tv)).getText().toString());

        s.findViewById(R.id.speaker_iv).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech waits for the engine's init callback, so the test fires it with SUCCESS before
        // checking the spoken text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(sentence, shadowOf(tts).getLastSpokenText());

        View record = s.findViewById(R.id.record_iv);
        // Each tap asks for one missing permission in turn: first RECORD_AUDIO, then
        // WRITE_EXTERNAL_STORAGE. Only the third tap, with both granted, records.
        record.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Every file the player opens reports a 6000 ms duration, and the create listener captures
        // the player the screen makes.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        record.performClick();
        assertTrue(record.getBackground() instanceof AnimationDrawable);
        // While recording, the button shows an animated background and its image is emptied, and
        // no player exists yet.
        assertNull(((BitmapDrawable) ((ImageView) record).getDrawable()).getBitmap());
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(s, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertNull(player[0]);

        // Six seconds of idling let the recording end by itself. The recorder is then released,
        // its output file is played back and the record image returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(recorder.getOutputPath()), player[0].getDataSource());
        assertEquals(R.drawable.record,
                shadowOf(((ImageView) record).getDrawable()).getCreatedFromResId());

        Intent song = click(s, R.id.next_bt);
        assertOpens(PronunciationCourseLessonSongExerciseSectionActivity.class, song);
        assertEquals(1, lessonOf(song).getLesson_no());
    }

    /** The sentence step of lesson 1 with both permissions granted. */
    private Activity sentenceStepAllowed() throws Exception {
        // Opens the sentence step directly with a lesson built here and both permissions already
        // granted, skipping the earlier steps.
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Lesson lesson = new Lesson();
        lesson.setLesson_no(1);
        lesson.setRecord("The sheep is on the ship.");
        return open(new Intent(RuntimeEnvironment.getApplication(),
                PronunciationCourseLessonSentenceExerciseSectionActivity.class).putExtra("lesson", lesson));
    }

    @Test
    public void recordTappedAgainWhileRecording() throws Exception {
        Activity s = sentenceStepAllowed();
        View record = s.findViewById(R.id.record_iv);
        // A second tap three seconds into a recording must still leave the first recorder released
        // once all timers have run.
        record.performClick();
        MediaRecorder first = ReflectionHelpers.getField(s, "recorder");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
    }

    /** A recorder whose start fails, as when another app holds the microphone. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophoneRecorder extends ShadowMediaRecorder {
        /**
         * Throwing from start makes every recording on this shadow fail as it begins.
         */
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = BusyMicrophoneRecorder.class)
    public void recordingThatFailsToStart() throws Exception {
        Activity s = sentenceStepAllowed();
        s.findViewById(R.id.record_iv).performClick();
        // A failed start shows the request error toast. Idling six seconds then runs any delayed
        // steps, so an exception in them would fail the test.
        assertEquals(s.getString(R.string.request_error_txt), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /**
     * Opens the video screen directly with only an id extra.
     */
    private Activity video(String id) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), VimeoVideoActivity.class)
                .putExtra("vimeo_vid_id", id));
    }

    @Test
    public void videoThatCannotBeFetched() throws Exception {
        Activity v = video("999");
        // Id 999 cannot be extracted, so the progress view hides and the error toast shows.
        waitFor(() -> v.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertEquals(v.getString(R.string.request_error_txt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoWithout720pPlaysToTheEnd() throws Exception {
        String url = api() + "/media/101-360p.mp4";
        // Replaces the extractor's static instance with one that offers only a 360p URL. The
        // screen is expected to play that URL when no 720p rendition exists.
        ReflectionHelpers.setStaticField(VimeoExtractor.class, "instance", new VimeoExtractor() {
            @Override
            public void fetchVideoWithIdentifier(String id, String referrer, OnVimeoExtractionListener l) {
                l.onSuccess(new VimeoVideo(Collections.singletonMap("360p", url)));
            }
        });
        try {
            Activity v = video("101");
            VideoView vv = v.findViewById(R.id.vimeo_vv);
            waitFor(() -> shadowOf(vv).getVideoURIString() != null);
            assertEquals(url, shadowOf(vv).getVideoURIString());

            // the player the view owns: the view resets it when it lets it go, as on a device
            MediaPlayer mp = new MediaPlayer();
            // With EMULATE the shadow player behaves as a device would for calls in the wrong
            // state.
            shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Completing playback finishes the screen.
            shadowOf(vv).getOnCompletionListener().onCompletion(mp);
            assertTrue(v.isFinishing());
            mp.reset();
        } finally {
            // The static instance is cleared even on failure so later tests get the default
            // extractor.
            ReflectionHelpers.setStaticField(VimeoExtractor.class, "instance", null);
        }
    }

    @Test
    public void songStepFinishesLesson() throws Exception {
        Activity a = open(lessonIntent(1));
        // Moves from the video step to drag-and-drop, then to the sentence step, then to the song
        // step.
        for (int id : new int[] {R.id.start_exercises_bt, R.id.next_bt, R.id.next_bt}) a = open(click(a, id));
        assertPlaysVideo(click(a, R.id.player_iv), "201");

        // Finishing the song step completes lesson 1. The server and prefs both move to lesson 2,
        // and row 1 shows as open in the reopened list.
        Intent lessons = click(a, R.id.finish_bt);
        assertOpens(PronunciationCourseLessonsActivity.class, lessons);
        assertEquals("2", userLesson());
        assertEquals(2, prefs.getCompletedLessons());
        assertTrue(((Lesson) lessonsList(open(lessons)).getAdapter().getItem(1)).isUnlocked());
    }
}

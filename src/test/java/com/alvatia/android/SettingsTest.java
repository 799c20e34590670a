/*
 * Robolectric tests for the settings, reset-password, like and feedback screens. Changes are
 * checked on both sides: login returns the user record the server holds, and prefs holds the app's
 * local copy. openReset reaches the reset screen through the settings card's intent. fillReset
 * sets all three password fields at once, so each case starts from known input. The like and
 * feedback tests need no sign-in; they inspect the intents the screens start rather than following
 * them.
 */
package com.alvatia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppHarness {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Null when the field has no error set.
     */
    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Logs the demo user in with the given password and returns the server's JSON reply, whose
     * Status and User fields the tests read.
     */
    private JSONObject login(String pass) throws Exception {
        return json("/api/login.php", "email=demo@example.com&pass=" + pass);
    }

    /**
     * Checks that the intent targets ResetPasswordActivity, then starts that activity with it, so
     * it gets the same extras as in the app.
     */
    private ResetPasswordActivity openReset() throws Exception {
        signIn();
        Activity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.reset_pass_cv).performClick();
        Intent next = nextStarted(settings);
        assertStarted(ResetPasswordActivity.class, next);
        return start(ResetPasswordActivity.class, next);
    }

    private void fillReset(Activity a, String old, String pass, String confirm) {
        type(a, R.id.old_pass_et, old);
        type(a, R.id.new_pass_et, pass);
        type(a, R.id.confirm_pass_et, confirm);
    }

    @Test
    public void settingsSaveProfile() throws Exception {
        signIn();
        Activity settings = start(SettingsActivity.class);
        // Spinner position 2 is expected to map to language es for the language spinner and to 3
        // repeats for the repeat spinner.
        type(settings, R.id.fullname_et, "Dana");
        ((Spinner) settings.findViewById(R.id.language_sp)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.repeat_count_sp)).setSelection(2);
        settings.findViewById(R.id.save_bt).performClick();

        // The toast appears once the server replies; name, language and repeats are then checked
        // on the server and in prefs.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.profile_update_success_msg), ShadowToast.getTextOfLatestToast());
        JSONObject user = login("demo1234").getJSONObject("User");
        assertEquals("Dana", user.getString("name"));
        assertEquals("es", user.getString("interface_lang"));
        // The server returns repeats as a string, while prefs returns an int.
        assertEquals("3", user.getString("repeats"));
        assertEquals("Dana", prefs.getUserName());
        assertEquals("es", prefs.getLanguage());
        assertEquals(3, prefs.getNoOfRepeatation());
    }

    @Test
    public void freeUserStaysFreeOnOpenAndRestore() throws Exception {
        signIn();
        Activity settings = start(SettingsActivity.class);
        // A free user sees the go-premium card, and the premium-done card is hidden.
        assertEquals(View.VISIBLE, visibility(settings, R.id.go_premium_cv));
        assertEquals(View.GONE, visibility(settings, R.id.go_premium_done_cv));
        // Restore finds no purchase for this user, so premium stays off locally and on the server,
        // and no screen is started.
        settings.findViewById(R.id.restore_bt).performClick();
        waitFor(() -> true);
        assertFalse(prefs.isPremium());
        assertEquals("0", login("demo1234").getJSONObject("User").getString("premium"));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void purchasedPremiumIsStored() throws Exception {
        signIn();
        SettingsActivity settings = start(SettingsActivity.class);
        // Invokes the purchase callback with the premium SKU and null details; the activity then
        // opens LearnWordsActivity and marks the user premium both in prefs and on the server.
        settings.onProductPurchased(settings.getString(R.string.sku_premium), null);

        assertStarted(LearnWordsActivity.class, nextStarted(settings));
        assertTrue(prefs.isPremium());
        assertEquals("1", login("demo1234").getJSONObject("User").getString("premium"));
    }

    @Test
    public void resetPasswordChangesIt() throws Exception {
        ResetPasswordActivity reset = openReset();
        fillReset(reset, "demo1234", "newpass9", "newpass9");
        reset.findViewById(R.id.save_bt).performClick();

        // The screen finishes once the change succeeds; after that only the new password logs in,
        // and the old one gets status 500.
        waitFor(reset::isFinishing);
        assertEquals(200, login("newpass9").getInt("Status"));
        assertEquals(500, login("demo1234").getInt("Status"));
    }

    @Test
    public void resetPasswordChecksAndWrongOldPassword() throws Exception {
        ResetPasswordActivity reset = openReset();
        View save = reset.findViewById(R.id.save_bt);
        int[] fields = {R.id.old_pass_et, R.id.new_pass_et, R.id.confirm_pass_et};
        // Each row leaves one field invalid: old empty, new empty, confirm empty, then confirm
        // differing from new. The error is expected on fields[min(i, 2)], so the mismatch case, i
        // = 3, also lands on the confirm field.
        String[][] inputs = {{"", "a1", "a1"}, {"demo1234", "", "a1"}, {"demo1234", "a1", ""}, {"demo1234", "a1", "b2"}};
        for (int i = 0; i < inputs.length; i++) {
            fillReset(reset, inputs[i][0], inputs[i][1], inputs[i][2]);
            // Errors are cleared first, so an error left over from the previous case cannot
            // satisfy the assertion.
            for (int f : fields) {
                ((EditText) reset.findViewById(f)).setError(null);
            }
            save.performClick();
            assertNotNull("case " + i, error(reset, fields[Math.min(i, 2)]));
            // A failed check never shows the progress view, so no request goes out.
            assertEquals(View.GONE, visibility(reset, R.id.progressView));
        }

        // Valid input with a wrong old password does reach the server: the progress view shows,
        // then hides on the reply, the screen stays open and the old password still works.
        fillReset(reset, "wrong", "a1", "a1");
        save.performClick();
        assertEquals(View.VISIBLE, visibility(reset, R.id.progressView));
        waitFor(() -> visibility(reset, R.id.progressView) == View.GONE);
        assertFalse(reset.isFinishing());
        assertEquals(200, login("demo1234").getInt("Status"));
    }

    @Test
    public void likeOpensStoreOrFeedback() {
        Activity like = start(LikeActivity.class);
        // Liking opens a view intent for the app's store page.
        like.findViewById(R.id.like_iv).performClick();
        Intent store = shadowOf(like).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.alvatia.android", store.getDataString());

        // Disliking goes to the feedback screen instead.
        like.findViewById(R.id.unlike_iv).performClick();
        assertStarted(FeedbackActivity.class, shadowOf(like).getNextStartedActivity());
    }

    @Test
    public void feedbackChecksFieldsThenHandsMailToChooser() {
        Activity like = start(LikeActivity.class);
        like.findViewById(R.id.contact_us_bt).performClick();
        Intent next = shadowOf(like).getNextStartedActivity();
        assertStarted(FeedbackActivity.class, next);

        Activity feedback = start(FeedbackActivity.class, next);
        View send = feedback.findViewById(R.id.send_bt);
        type(feedback, R.id.message_et, "Nice app");
        // Without a subject, the subject field gets an error and nothing is started.
        send.performClick();
        assertNotNull(error(feedback, R.id.subject_et));
        assertNull(shadowOf(feedback).getNextStartedActivity());

        type(feedback, R.id.subject_et, "Hello");
        // A message of only a space counts as empty.
        type(feedback, R.id.message_et, " ");
        send.performClick();
        assertNotNull(error(feedback, R.id.message_et));
        assertNull(shadowOf(feedback).getNextStartedActivity());

        type(feedback, R.id.message_et, "Nice app");
        send.performClick();
        // With both fields valid, the mail is wrapped in a chooser; the inner send intent carries
        // the recipient from resources, the subject and the message.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {feedback.getString(R.string.FEEDBACK_RECIPIENT_EMAIL)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}

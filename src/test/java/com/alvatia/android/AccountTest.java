/*
 * Robolectric tests of the account screens (splash, sign-in, sign-up and language choice) against
 * the local server that AppHarness starts for each test. Each test drives real activities through
 * their views, then checks the next started intent, toasts, field errors, the progress view and
 * what landed in AlvatiaPrefs. Expected messages, ids and labels are read back from the server
 * with call and json rather than written into the test. Results that depend on a request arrive on
 * the main looper, so they are awaited through waitFor or nextStarted.
 */
package com.alvatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppHarness {

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * A GONE progress view shows that no request is in flight.
     */
    private static int progress(Activity a) {
        return a.findViewById(R.id.progressView).getVisibility();
    }

    private void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Reads the label with id 1 straight from the server's labels reply, so the expected text does
     * not depend on the app's own parsing. It fails the test when no such label exists.
     */
    private String label1(String lang) throws Exception {
        JSONArray labels = json("/api/interface_lang.php", "").getJSONArray("Labels");
        for (int i = 0; i < labels.length(); i++) {
            if (labels.getJSONObject(i).getInt("id") == 1) {
                return labels.getJSONObject(i).getString(lang);
            }
        }
        throw new AssertionError("no label 1");
    }

    @Test
    public void splashOpensSignInOrLearnWords() throws Exception {
        // With no signed-in user the splash opens sign-in. It also stores the labels reply exactly
        // as the server sent it.
        assertStarted(SignInActivity.class, nextStarted(start(SplashActivity.class)));
        assertEquals(call("/api/interface_lang.php", ""), prefs.getJsonLabels());

        // A non-zero user id makes the same splash skip sign-in.
        prefs.setUserId(1);
        assertStarted(LearnWordsActivity.class, nextStarted(start(SplashActivity.class)));
    }

    @Test
    public void splashOfflineShowsToastAndStays() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the splash treat the device as offline. It then shows the
        // toast without sending a request or moving on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = start(SplashActivity.class);
        assertEquals(app.getString(R.string.no_internet_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashShowsErrorWhenLabelsFail() throws Exception {
        // With the server down the labels request fails. The error toast comes asynchronously,
        // hence the wait.
        server.stop();
        Activity splash = start(SplashActivity.class);
        waitFor(() -> splash.getString(R.string.request_error_txt).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, progress(splash));
    }

    @Test
    public void signInStoresUserAndOpensLearnWords() throws Exception {
        // The labels are cached first, and the server-side settings of user 1 are set to language
        // "es" and 3 repeats. Sign-in is expected to copy these into prefs.
        prefs.setJsonLabels(call("/api/interface_lang.php", ""));
        call("/api/settings.php", "user=1&lang=es&repeats=3");
        Activity signIn = start(SignInActivity.class);
        type(signIn, R.id.email_et, "demo@example.com");
        type(signIn, R.id.password_et, "demo1234");
        signIn.findViewById(R.id.signin_bt).performClick();

        assertStarted(LearnWordsActivity.class, nextStarted(signIn));
        assertEquals(1, prefs.getUserId());
        assertEquals("demo@example.com", prefs.getEmail());
        assertEquals("Demo", prefs.getUserName());
        assertEquals("es", prefs.getLanguage());
        assertEquals(3, prefs.getNoOfRepeatation());
    }

    @Test
    public void signInRefusedShowsServerMessage() throws Exception {
        // The refusal text is taken from the server for the same wrong password, so the test
        // follows whatever message it sends.
        String message = json("/api/login.php", "email=demo@example.com&pass=wrong").getString("Message");
        Activity signIn = start(SignInActivity.class);
        type(signIn, R.id.email_et, "demo@example.com");
        type(signIn, R.id.password_et, "wrong");
        signIn.findViewById(R.id.signin_bt).performClick();

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        // A refused sign-in leaves the user id at 0.
        assertEquals(0, prefs.getUserId());
    }

    @Test
    public void signInFieldChecksSendNoRequest() {
        Activity signIn = start(SignInActivity.class);
        View button = signIn.findViewById(R.id.signin_bt);
        type(signIn, R.id.password_et, "demo1234");
        button.performClick();
        assertNotNull(error(signIn, R.id.email_et));
        assertEquals(View.GONE, progress(signIn));

        // The email error is cleared before each click, so a non-null error afterwards comes from
        // this check and not the one before.
        type(signIn, R.id.email_et, "demo@example");
        ((EditText) signIn.findViewById(R.id.email_et)).setError(null);
        button.performClick();
        assertNotNull(error(signIn, R.id.email_et));
        assertEquals(View.GONE, progress(signIn));

        type(signIn, R.id.email_et, "demo@example.com");
        type(signIn, R.id.password_et, "  ");
        ((EditText) signIn.findViewById(R.id.email_et)).setError(null);
        button.performClick();
        // The valid address raises no error, so only the blank password is flagged.
        assertNull(error(signIn, R.id.email_et));
        assertNotNull(error(signIn, R.id.password_et));
        assertEquals(View.GONE, progress(signIn));
    }

    @Test
    public void signUpSetsLanguageThenSignIn() throws Exception {
        prefs.setJsonLabels(call("/api/interface_lang.php", ""));
        Activity signIn = start(SignInActivity.class);
        signIn.findViewById(R.id.sign_up_tv).performClick();
        Intent next = nextStarted(signIn);
        assertStarted(SignUpActivity.class, next);

        Activity signUp = start(SignUpActivity.class, next);
        type(signUp, R.id.name_et, "Nina");
        type(signUp, R.id.email_et, "nina@example.com");
        type(signUp, R.id.password_et, "secret1");
        signUp.findViewById(R.id.sign_up_bt).performClick();
        next = nextStarted(signUp);
        assertStarted(SetLanguageActivity.class, next);
        JSONObject user = json("/api/login.php", "email=nina@example.com&pass=secret1").getJSONObject("User");
        // The id passed to the language screen must be the one the server assigned to the new
        // account.
        assertEquals(user.getInt("id"), next.getIntExtra("user_id", 0));

        Activity setLanguage = start(SetLanguageActivity.class, next);
        ((Spinner) setLanguage.findViewById(R.id.language_sp)).setSelection(1);
        // Spinner position 1 is expected to store "ru" as the account's interface language on the
        // server.
        setLanguage.findViewById(R.id.start_bt).performClick();
        assertStarted(SignInActivity.class, nextStarted(setLanguage));
        user = json("/api/login.php", "email=nina@example.com&pass=secret1").getJSONObject("User");
        assertEquals("ru", user.getString("interface_lang"));
    }

    @Test
    public void signUpRefusals() throws Exception {
        // Registering an address that already exists yields the server's refusal message, which is
        // used as the expected toast.
        String message = json("/api/register.php", "name=X&email=demo@example.com&pass=x").getString("Message");
        Activity signUp = start(SignUpActivity.class);
        type(signUp, R.id.email_et, "demo@example.com");
        type(signUp, R.id.password_et, "other1");
        signUp.findViewById(R.id.sign_up_bt).performClick();
        // Without a name the form is rejected locally, and no request starts.
        assertNotNull(error(signUp, R.id.name_et));
        assertEquals(View.GONE, progress(signUp));

        type(signUp, R.id.name_et, "Other");
        signUp.findViewById(R.id.sign_up_bt).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void labelsInUserLanguageWithEnglishFallback() throws Exception {
        prefs.setJsonLabels(call("/api/interface_lang.php", ""));
        prefs.setLanguage("ru");
        TextView title = start(SignInActivity.class).findViewById(R.id.sign_in_title_tv);
        assertEquals(label1("ru"), title.getText().toString());

        prefs.setLanguage("fr");
        title = start(SignInActivity.class).findViewById(R.id.sign_in_title_tv);
        assertEquals(label1("en"), title.getText().toString());
    }
}

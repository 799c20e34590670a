package com.alvatia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.standin.StandInServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: the stand-in server for each test, alvatia.api pointing at it, waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected StandInServer server;
    protected AlvatiaPrefs prefs;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        System.setProperty("alvatia.api", "http://127.0.0.1:" + server.getPort());
        prefs = AlvatiaPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (replies are delivered there). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The seeded user (demo@example.com), signed in, with the labels cached as the splash does. */
    protected void signIn() throws Exception {
        prefs.setUserId(1);
        prefs.setUserName("Demo");
        prefs.setEmail("demo@example.com");
        prefs.setLanguage("en");
        prefs.setNoOfRepeatation(1);
        prefs.setJsonLabels(call("/api/interface_lang.php", ""));
    }

    /** Posts a form to the stand-in server, as a second client, to read or set its state. */
    protected String call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("alvatia.api") + path)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected JSONObject json(String path, String form) throws Exception {
        return new JSONObject(call(path, form));
    }
}

/*
 * Starts the local server and points alvatia.api at it. It then launches SplashActivity from the
 * package's launch intent and polls for the screen the splash opens. That screen is built and
 * every visible text view in it is printed with its hint, so the start can be inspected from the
 * test output instead of asserted.
 */
package com.alvatia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatia.android.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): the stand-in server, then SplashActivity as the launcher opens it;
 * prints the screen it reaches and the texts on it. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("alvatia.api", "http://127.0.0.1:" + server.getPort());
        // The launch intent is resolved from the manifest, so the splash starts the same way the
        // launcher would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alvatia.android");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // Polls at most 100 times, 50 ms apart (about five seconds), idling the main looper so the
        // splash's replies are delivered.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // No started intent within the time means the splash stayed, for instance offline or after
        // a failed request.
        if (next == null) {
            System.out.println("Stayed on " + splash.getClass().getSimpleName());
        } else {
            // The screen's class is resolved by name from the intent, so any next screen can be
            // built.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        }
        server.stop();
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are printed too, since both extend TextView.
            System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

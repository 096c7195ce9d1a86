/*
 * Drives the app from its launcher activity through each activity it starts, printing the visible
 * texts of every screen, and stops at the first dialog. The first activity class is read from the
 * launch intent. Each loop pass prints the current screen, then waits until either a dialog
 * appears or the current activity has started another one, and that intent builds the next
 * activity. The loop ends only when a dialog wins the wait, so the final print always has a dialog
 * to show.
 */
package com.calvilor.recovery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app from its launcher activity on the stand-ins and prints
 * what each screen shows until one waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by the launch intent's component name, so the test needs no
        // compile-time reference to the entry activity; asSubclass throws ClassCastException if
        // that class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        while (true) {
            print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            // The lambda can capture only effectively final locals, so the current activity is
            // copied here, and the started intent is passed out through a one-slot array.
            Activity shown = activity;
            Intent[] next = new Intent[1];
            // The dialog check runs first: if a dialog is up, nextStarted is not called and
            // next[0] stays null, so the loop ends even if an activity was also started.
            waitFor(() -> latestDialog() != null || (next[0] = nextStarted(shown)) != null);
            if (next[0] == null) break;
            activity = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
        }
        print("dialog, waiting for the user", latestDialog().getWindow().getDecorView());
    }

    private static void print(String screen, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        // Output is the bracketed screen label followed by each non-empty visible text on its own
        // indented line.
        System.out.println("[" + screen + "]" + texts);
    }

    private static void collect(View v, StringBuilder texts) {
        // Returning for an invisible or gone view also skips its whole subtree, because its
        // children are never visited.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append("\n    ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}

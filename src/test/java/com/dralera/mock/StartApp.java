/*
 * Each loop step builds the activity that the previous step started, with the intent it was
 * started by, and runs it up to resumed. It then prints the activity's non-empty visible texts and
 * drains the main looper, so work the screen posted has run before the next started intent is
 * read. The test passes on reaching MainActivity and fails when a screen starts nothing.
 */
package com.dralera.mock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralera.mock.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android does: the application from the manifest, then its
 * launcher activity, followed screen by screen until MainActivity is up. Run alone:
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // This is null when the manifest declares no launcher activity. The loop is then skipped
        // and the test fails at once.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            if (activity instanceof MainActivity) {
                return;
            }
            // Runs the posted work now, so a start that a screen makes from a posted task is
            // recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        throw new AssertionError("MainActivity was not reached");
    }

    private static void printTexts(View view) {
        // isShown also excludes views under a hidden parent, so only what a user could see is
        // printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

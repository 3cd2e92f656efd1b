package com.selnozo.falldown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as Android: installs the store's billing stand-in, opens the
 * activity that the launcher intent names, runs the splash's two seconds and opens the activity
 * that the splash starts. The README's start command runs it: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Opens the activity that the launcher intent names, as Android does when the app is started. */
    public static Activity openLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the activity that an intent names. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Store.install();
        Activity splash = openLauncher();
        System.out.println("Launcher activity: " + splash.getLocalClassName());
        System.out.println("Save file: " + SaveFile.file() + (SaveFile.file().exists() ? " (open)" : " (missing)"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity home = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println("After 2 s: " + home.getLocalClassName() + " on screen; splash finished: " + splash.isFinishing());
        System.out.println("Home shows coins " + text(home, R.id.coins_textview) + ", best score " + text(home, R.id.score_textview));
    }
}

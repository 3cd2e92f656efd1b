/*
 * Tests the launcher path: Start.openLauncher builds the launcher activity, which creates the save
 * when none exists and, two seconds later, starts the home screen and finishes itself. The first
 * test deletes the save, steps the main looper past that delay in two parts to show nothing starts
 * early, then opens the started intent with Start.open. The second places a file under another
 * name in the files directory and checks that the player still starts at defaults, with no alert,
 * and that home opens on time. nextStarted pops the next started intent, or gives null when none
 * is queued.
 */
package com.selnozo.falldown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selnozo.falldown.R;
import com.selnozo.falldown.SaveFile;
import com.selnozo.falldown.Start;
import com.selnozo.falldown.nativehelper.Player;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startCreatesTheSaveThenOpensHomeAfterTwoSeconds() throws Exception {
        // Removing the save makes the launcher create a fresh one.
        SaveFile.file().delete();
        Activity splash = Start.openLauncher();

        assertTrue(splash instanceof SplashscreenActivity);
        assertTrue(SaveFile.file().exists());
        // At 1.9 s nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted());

        // The further 100 ms reaches the two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Start.open builds the activity that the started intent names.
        Activity home = Start.open(nextStarted());
        assertTrue(home instanceof HomeActivity);
        assertTrue(splash.isFinishing());
        // A fresh save holds 0 coins, which formats without grouping.
        assertEquals("0", ((TextView) home.findViewById(R.id.coins_textview)).getText().toString());
    }

    @Test
    public void anOldSaveIsNotMigratedWhileItsKeyStaysHidden() throws Exception {
        SaveFile.file().delete();
        // Written next to where the save lives, but under another name.
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "NEW_LOCAL_PLAYER_FILE");
        Files.write(old.toPath(), new byte[32]);

        Start.openLauncher();

        // The player keeps its defaults: no coins and ads enabled.
        assertEquals(0, Player.getCoins());
        assertTrue(Player.adsEnabled());
        // No alert is shown about that file.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

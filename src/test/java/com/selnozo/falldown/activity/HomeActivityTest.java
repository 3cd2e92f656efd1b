/*
 * Checks the home screen built from a save written by SaveFile.open: the coin and best-score
 * labels, the badge of affordable upgrades, the ad view, the coin-refill countdown and its ticker
 * across pause and resume, and the buttons that start other activities. Each test writes the save
 * before building the activity, since the screen reads Player's static state while it is created.
 * nextStarted pops the next started intent from the application shadow, so consecutive calls read
 * starts in order. The countdown test mixes real sleeping with looper idling, because the
 * remaining time moves with the real clock while the updates run on the main looper.
 */
package com.selnozo.falldown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnozo.falldown.R;
import com.selnozo.falldown.SaveFile;
import com.selnozo.falldown.nativehelper.Player;

import java.text.NumberFormat;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String nextStarted() {
        // The intent is removed from the shadow's queue, so each call returns the next start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsCoinsBestScoreBadgeAndAdFromTheSave() throws Exception {
        // 12345 coins, best score 678, refill time 0 (no wait), no upgrades, no purchases.
        SaveFile.open(12345, 678, 0, SaveFile.NO_UPGRADES, "0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(NumberFormat.getInstance().format(12345), text(home, R.id.coins_textview));
        // The best score is shown with a " PTS" suffix.
        assertEquals("678 PTS", text(home, R.id.score_textview));
        assertEquals(View.VISIBLE, home.findViewById(R.id.badge_layout).getVisibility());
        assertNotEquals("0", text(home, R.id.badge_textview));
        // With 12345 coins some upgrade is affordable, so the badge shows Player's count, which
        // the previous line requires to be non-zero.
        assertEquals(String.valueOf(Player.getNumberOfAvailableUpgrades()), text(home, R.id.badge_textview));
        assertNotNull(home.findViewById(R.id.adview));
        // A refill time of 0 leaves the countdown hidden but still laid out.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.timer_layout).getVisibility());

        // No upgrade to afford hides the badge; a bought product ends the ads.
        SaveFile.open(0, 0, 0, SaveFile.NO_UPGRADES, "1 v3_coinpack_1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.badge_layout).getVisibility());
        // With a purchase recorded, the ad view is not in the hierarchy at all.
        assertNull(home.findViewById(R.id.adview));
    }

    @Test
    public void refillCountdownTicksUntilCoinsCanBePutInTheGame() throws Exception {
        // The refill time lies 125 seconds ahead, so coins cannot yet be put in the game.
        SaveFile.open(0, 0, SaveFile.now() + 125, SaveFile.NO_UPGRADES, "0");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View timer = home.findViewById(R.id.timer_layout);
        String first = text(home, R.id.timer_textview);

        assertEquals(View.VISIBLE, timer.getVisibility());
        // Minutes and seconds of the time left (e.g. 2:05), read a moment ago.
        int left = Player.getTimeBeforeNextCoinsRefill();
        // Either value is accepted because a second may pass between the screen's reading and this
        // one, e.g. 125 shows as 2:05 (125/60 = 2, 125%60 = 5) and 124 as 2:04.
        assertTrue(first, first.equals(home.getString(R.string.refill_coins_timer, left / 60, left % 60))
                || first.equals(home.getString(R.string.refill_coins_timer, (left + 1) / 60, (left + 1) % 60)));

        // Player's remaining time moves with the real clock, which the looper's idling does not
        // advance, so a real sleep is needed before the next tick shows a new value.
        Thread.sleep(1100);
        // Idling 100 ms runs the ticker's next scheduled update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(first, text(home, R.id.timer_textview));

        // The unlocker lets coins in the game: the next tick hides the countdown.
        Player.buyCoinsUnlocker();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.INVISIBLE, timer.getVisibility());

        // That ended the ticker: while paused, nothing shows a new refill wait; the resume does.
        controller.pause();
        // A new save with a fresh wait, written while the activity is paused.
        SaveFile.open(0, 0, SaveFile.now() + 125, SaveFile.NO_UPGRADES, "0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // No tick runs while paused, so the countdown stays hidden.
        assertEquals(View.INVISIBLE, timer.getVisibility());
        controller.resume();
        // Resuming reads the new wait and shows the countdown again.
        assertEquals(View.VISIBLE, timer.getVisibility());
    }

    @Test
    public void buttonsOpenTheGameTheGarageAndTheShop() throws Exception {
        // A refill wait makes the countdown, with its timer button, visible.
        SaveFile.open(0, 0, SaveFile.now() + 60, SaveFile.NO_UPGRADES, "0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.play_button).performClick();
        assertEquals(GameActivity.class.getName(), nextStarted());
        // garage is the button's click handler and takes the clicked view, which can be null here.
        home.garage(null);
        assertEquals(GarageActivity.class.getName(), nextStarted());
        home.findViewById(R.id.timer_button).performClick();
        assertEquals(ShopActivity.class.getName(), nextStarted());
    }
}

/*
 * Drives GameActivity under Robolectric against the engine's callbacks and real key and touch
 * input. Each test writes a save through SaveFile.open(), opens the game through Home's play
 * button, and checks the HUD, the pause overlay, the leave dialog, the stored sound switches and
 * the refill countdown. mGame holds the latest screen opened, and every helper acts on it, so a
 * second playing() call in a test moves all later checks to the new screen. The main looper is
 * idled after each input, because the checks run only after the activity's queued work has run.
 */
package com.selnozo.falldown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.falldown.Falldown;
import com.selnozo.falldown.R;
import com.selnozo.falldown.SaveFile;
import com.selnozo.falldown.nativehelper.GameCallbackHandler;
import com.selnozo.falldown.nativehelper.GameScreen;
import com.selnozo.falldown.nativehelper.Player;

import java.text.NumberFormat;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs under Robolectric, so the activity, dialogs and main looper are simulated in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Replaced by each play() call.
     */
    private GameActivity mGame;

    /** Opens the save, then the game screen from Home's play button, resumed but not yet shown. */
    private ActivityController<GameActivity> play(long refill, String upgrades) throws Exception {
        // Writes 100 coins, best score 0, and products "0", which is a count of zero.
        SaveFile.open(100, 0, refill, upgrades, "0");
        // Home's play button starts GameActivity. The started intent is taken from the
        // application's shadow and built, so the game receives Home's intent.
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.play_button).performClick();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Resumed without visible(): the window is not attached yet, so the engine has not loaded
        // and the loading view still shows.
        mGame = controller.create().start().postCreate(null).resume().get();
        return controller;
    }

    /** The same, shown: its surface is attached and the engine has loaded. */
    private ActivityController<GameActivity> playing(long refill, String upgrades) throws Exception {
        ActivityController<GameActivity> controller = play(refill, upgrades).visible();
        // Runs the work posted by the surface and the engine, so the HUD has replaced the loading
        // view before the test goes on.
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return mGame.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean paused() {
        return view(R.id.pause_layout).getVisibility() == View.VISIBLE;
    }

    private int gauge() {
        // Reads the drawable's resource id, so the gauge can be compared with R.drawable
        // constants.
        return shadowOf(((ImageView) view(R.id.powerup_imageview)).getDrawable()).getCreatedFromResId();
    }

    private void key(int code) {
        // A full press, down then up, followed by an idle so the posted UI changes apply.
        mGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        mGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** A touch under the HUD: down at y 200, a move, and up at y, ms after the down. */
    private void touch(long at, float y, int ms) {
        // Horizontally centred on the content layout.
        float x = view(R.id.content_layout).getWidth() / 2f;
        mGame.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, 200, 0));
        // Example: touch(t, 400, 20) goes down at y 200 at t, moves to y 300 at t + 10 and goes up
        // at y 400 at t + 20, which is 200 px in 20 ms.
        mGame.dispatchTouchEvent(MotionEvent.obtain(at, at + ms / 2, MotionEvent.ACTION_MOVE, x, (200 + y) / 2, 0));
        mGame.dispatchTouchEvent(MotionEvent.obtain(at, at + ms, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void doubleTap() {
        long now = SystemClock.uptimeMillis();
        // Two motionless 10 ms taps, 100 ms apart.
        touch(now, 200, 10);
        touch(now + 100, 200, 10);
        idle();
    }

    /** A fast swipe down, a second after any earlier touch. */
    private void fling() {
        // Idling for a second moves the simulated clock on, so this swipe cannot join an earlier
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(SystemClock.uptimeMillis(), 400, 20);
        idle();
    }

    private void resume() {
        view(R.id.resume_button).performClick();
        // Every resume also checks that the overlay has gone.
        assertFalse(paused());
    }

    @Test
    public void loadingViewThenHudWithThePowerUpGauge() throws Exception {
        ActivityController<GameActivity> controller = play(0, SaveFile.NO_UPGRADES);
        assertEquals(View.VISIBLE, view(R.id.loading_view).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.top_layout).getVisibility());

        // The surface, once attached, starts the engine, which reports contentLoaded.
        controller.visible();
        idle();
        assertTrue(GameScreen.hasInstance());
        assertEquals(View.GONE, view(R.id.loading_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.top_layout).getVisibility());
        assertFalse(paused());
        assertEquals("x1", text(R.id.multiplier_textview));
        assertEquals("0", text(R.id.score_textview));
        assertEquals("0", text(R.id.coins_textview));
        // With no POWER_UP level, the gauge stays hidden.
        assertEquals(View.GONE, view(R.id.powerup_imageview).getVisibility());

        // POWER_UP at level 2: two charges; a fling spends one, none while paused.
        playing(0, "0 0 0 0 0 0 0 0 0 0 2 0 0 0 0 0 0 0 0");
        assertEquals(View.VISIBLE, view(R.id.powerup_imageview).getVisibility());
        assertEquals(R.drawable.game_power_up_2_of_2, gauge());
        fling();
        assertFalse(paused());
        // The fling spent one of the two charges.
        assertEquals(R.drawable.game_power_up_1_of_2, gauge());
        // Menu pauses the game, so the next fling must leave the gauge at one charge.
        key(KeyEvent.KEYCODE_MENU);
        fling();
        assertEquals(R.drawable.game_power_up_1_of_2, gauge());
    }

    @Test
    public void engineScoresShowInHudAndOverlayAndEveryPauseResumes() throws Exception {
        ActivityController<GameActivity> controller = playing(0, SaveFile.NO_UPGRADES);
        // Calls the engine's callbacks directly. The idle below lets their posted updates reach
        // the views.
        GameCallbackHandler.setScore(12345);
        GameCallbackHandler.setCoins(67);
        GameCallbackHandler.setMultiplier(3);
        idle();
        // The score is formatted with the locale's grouping, and the overlay shows the same text
        // as the HUD.
        assertEquals(NumberFormat.getInstance().format(12345), text(R.id.score_textview));
        assertEquals(text(R.id.score_textview), text(R.id.pause_score_textview));
        assertEquals("67", text(R.id.coins_textview));
        assertEquals("67", text(R.id.pause_coins_textview));
        assertEquals("x3", text(R.id.multiplier_textview));

        ViewGroup hud = (ViewGroup) view(R.id.top_layout);
        // The HUD's last child is clicked as the pause control.
        hud.getChildAt(hud.getChildCount() - 1).performClick();
        assertTrue(paused());
        assertEquals(mGame.getString(R.string.pause_title), text(R.id.game_state_textview));
        // Disabled while paused mid-game; enabled after a loss, as checked below.
        assertFalse(view(R.id.garage_button).isEnabled());
        resume();
        doubleTap();
        assertTrue(paused());
        resume();
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(paused());
        resume();
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(paused());
        resume();
        // Losing the window's focus, or leaving the screen, pauses too.
        mGame.onWindowFocusChanged(false);
        assertTrue(paused());
        resume();
        // Leaving the activity and returning brings the overlay back.
        controller.pause().resume();
        assertTrue(paused());
    }

    @Test
    public void backOnTheOverlayAsksToLeaveDuringPlayAndLeavesAtOnceAfterALoss() throws Exception {
        playing(0, SaveFile.NO_UPGRADES);
        key(KeyEvent.KEYCODE_BACK);
        // The first back pauses the game; the second, on the overlay, opens the leave dialog.
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button keeps the game open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(mGame.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button finishes the screen and the engine instance goes away.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mGame.isFinishing());
        assertFalse(GameScreen.hasInstance());

        playing(0, SaveFile.NO_UPGRADES);
        GameCallbackHandler.lost();
        idle();
        assertTrue(paused());
        assertEquals(mGame.getString(R.string.game_over_title), text(R.id.game_state_textview));
        assertEquals(mGame.getString(R.string.game_over_restart), text(R.id.resume_button));
        assertTrue(view(R.id.garage_button).isEnabled());
        view(R.id.garage_button).performClick();
        assertEquals(GarageActivity.class.getName(),
                shadowOf(mGame).getNextStartedActivity().getComponent().getClassName());
        // Restart hides the overlay and plays on.
        resume();
        assertTrue(GameScreen.hasInstance());
        // After a restart, back pauses the game again instead of leaving.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(mGame.isFinishing());
        resume();

        GameCallbackHandler.lost();
        idle();
        // After a loss, back leaves without a dialog: the latest dialog is still the one from the
        // first game.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(mGame.isFinishing());
        assertTrue(dialog == ShadowAlertDialog.getLatestDialog());
        assertFalse(GameScreen.hasInstance());
    }

    @Test
    public void soundSwitchesAreKeptInThePreferences() throws Exception {
        playing(0, SaveFile.NO_UPGRADES);
        key(KeyEvent.KEYCODE_MENU);
        // Each click turns its switch off, so reading with a default of true must give false.
        view(R.id.music_checkbox).performClick();
        view(R.id.sound_checkbox).performClick();
        SharedPreferences pref = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Falldown.PREFERENCES, Context.MODE_PRIVATE);
        assertFalse(pref.getBoolean("music_enabled", true));
        assertFalse(pref.getBoolean("sound_enabled", true));

        // The next game screen reads them back.
        playing(0, SaveFile.NO_UPGRADES);
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(((CheckBox) view(R.id.music_checkbox)).isChecked());
        // Clicking the unchecked box turns music on again, so a default of false must read true.
        view(R.id.music_checkbox).performClick();
        assertTrue(pref.getBoolean("music_enabled", false));
    }

    @Test
    public void refillAheadShowsCountdownAndUnlockButtonThatOpensTheShop() throws Exception {
        // A refill due about 125 s ahead.
        playing(SaveFile.now() + 125, SaveFile.NO_UPGRADES);
        GameCallbackHandler.lost();
        idle();
        assertEquals(View.VISIBLE, view(R.id.infos_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.buy_coins_button).getVisibility());
        int left = Player.getTimeBeforeNextCoinsRefill();
        // Remaining seconds from the native player data. Above 60 means the timer shows at least
        // one minute.
        assertTrue(left > 60);
        // Accepts the countdown for left or left + 1 seconds, since a second may tick between
        // setting the text and reading left. Example: left 124 gives 2:04 or 2:05.
        assertTrue(text(R.id.infos_textview), text(R.id.infos_textview).equals(mGame.getString(R.string.refill_coins_timer, left / 60, left % 60))
                || text(R.id.infos_textview).equals(mGame.getString(R.string.refill_coins_timer, (left + 1) / 60, (left + 1) % 60)));
        view(R.id.buy_coins_button).performClick();
        assertEquals(ShopActivity.class.getName(),
                shadowOf(mGame).getNextStartedActivity().getComponent().getClassName());
    }
}

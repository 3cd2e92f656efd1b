/*
 * Runs the native game scene inside a Cocos2dx GL surface, with the Android HUD, the
 * pause/game-over panel, tips and a banner ad layered over it. onCreate registers the activity
 * with GameCallbackHandler. The public entry points setScore, setCoins, setMultiplier,
 * contentLoaded and lost are not called within this class. lost marks the run over and goes
 * through pause, which picks pause or game-over wording from mHasLost. The pause panel's
 * visibility, mHasLost and mRunnable are shared state. While Player forbids putting coins in game,
 * a Handler re-polls checkTimer every TIMER_DELAY ms; resume, onPause and checkTimer cancel that
 * loop. Music and sound flags are kept in shared preferences and reapplied whenever audio focus or
 * a checkbox changes.
 */
package com.selnozo.falldown.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnozo.falldown.Falldown;
import com.selnozo.falldown.R;
import com.selnozo.falldown.helper.ADLog;
import com.selnozo.falldown.nativehelper.GameCallbackHandler;
import com.selnozo.falldown.nativehelper.GameScreen;
import com.selnozo.falldown.nativehelper.LibLoader;
import com.selnozo.falldown.nativehelper.Player;
import com.selnozo.falldown.nativehelper.SimpleSoundEngine;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mopub.mobileads.MoPubView;

import java.text.NumberFormat;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class GameActivity extends Cocos2dxActivity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Indexed as [max charges][charges left]. Row n holds n+1 images for 0..n remaining charges.
     * Row 0 is empty because a run with no charges hides the view instead. For example, max 3 with
     * 1 left picks game_power_up_1_of_3. Max charges must stay within 0..4 or the lookup throws.
     */
    private static final int[][] sPowerUpImageIds = { {},
            { R.drawable.game_power_up_0_of_1, R.drawable.game_power_up_1_of_1 },
            { R.drawable.game_power_up_0_of_2, R.drawable.game_power_up_1_of_2, R.drawable.game_power_up_2_of_2 },
            { R.drawable.game_power_up_0_of_3, R.drawable.game_power_up_1_of_3, R.drawable.game_power_up_2_of_3, R.drawable.game_power_up_3_of_3 },
            { R.drawable.game_power_up_0_of_4, R.drawable.game_power_up_1_of_4, R.drawable.game_power_up_2_of_4, R.drawable.game_power_up_3_of_4, R.drawable.game_power_up_4_of_4 } };

    /**
     * Pool of tip string resources. refreshPopupContent picks one at random whenever the infos
     * panel is visible and no refill countdown is using it.
     */
    private static final int[]  sTips           = { R.string.tips_shop_more_coins, R.string.tips_shop_free_coins, R.string.tips_upgrades, R.string.tips_highscore_compare, R.string.tips_highscore_beat, R.string.tips_badge, R.string.tips_remove_ads,
            R.string.tips_points_multiplier,  R.string.tips_balls_upgrades_look, R.string.tips_double_tap, R.string.tips_gems, R.string.tips_collect_coins};

    private TextView            mMultiplierTextView;
    private TextView            mScoreTextView;
    private TextView            mCoinsTextView;

    /**
     * Shared by the coin-refill countdown text and the random tips; whichever wrote last is shown.
     */
    private TextView            mInfosTextView;
    private Button              mUnlockCoinsButton;

    private TextView            mGameStateTextView;
    private TextView            mPauseScoreTextView;
    private TextView            mPauseCoinsTextView;

    private ImageView           mPowerUpImageView;
    /**
     * Charges left in the current run. Each fling spends one, and restart refills it to
     * mPowerUpMaxCharges.
     */
    private int                 mPowerUpCharges;
    /**
     * Read from the power-up upgrade on restart. A value of 0 hides the power-up image for the
     * whole run.
     */
    private int                 mPowerUpMaxCharges;

    private CheckBox            mMusicCheckBox;
    private CheckBox            mSoundCheckBox;

    private LinearLayout        mInfosLayout;
    private RelativeLayout      mPauseLayout;
    private RelativeLayout      mPauseContentLayout;
    private FrameLayout         mContentLayout;
    private RelativeLayout      mTopLayout;
    private LinearLayout        mLoadingView;

    /**
     * Set to null by refreshData once ads are disabled, so every later use is guarded by a null
     * check.
     */
    private MoPubView           mMoPubView;

    private Button              mResumeButton;
    private Button              mGarageButton;

    /**
     * True from lost() until restart. It switches pause() to game-over mode, enables the garage
     * button, and lets back leave without a confirmation dialog.
     */
    private boolean             mHasLost;
    /**
     * Mirrors the last window-focus state and starts true. onResume resumes sound only while it is
     * true; otherwise onWindowFocusChanged resumes sound when focus returns.
     */
    private boolean             mCanResumeSound;

    /**
     * Last audio-focus value, taken from the initial request or from onAudioFocusChange. It stays
     * 0 if focus is never granted, and updateAudio ignores 0.
     */
    private int                 mAudioState;

    /**
     * Last values passed to setScore and setCoins; the HUD and pause labels show them formatted.
     */
    private int                 mScore;
    private int                 mCoins;

    private Handler             mHandler;
    /**
     * The pending refill-countdown poll, or null when none is scheduled. refreshPopupContent reads
     * null as "no countdown is showing".
     */
    private Runnable            mRunnable;
    private GestureDetectorCompat mDetector;
    private NumberFormat        mNumberFormat;

    /**
     * Poll interval, in milliseconds, for re-checking whether coins can be put in game.
     */
    private static final int    TIMER_DELAY     = 100;

    static {
        // Runs LibLoader.load when the class is first initialized, so it completes before onCreate
        // calls into Player or GameScreen.
        LibLoader.load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
        mContentLayout = (FrameLayout) findViewById(R.id.content_layout);
        mMultiplierTextView = (TextView) findViewById(R.id.multiplier_textview);
        mScoreTextView = (TextView) findViewById(R.id.score_textview);
        mCoinsTextView = (TextView) findViewById(R.id.coins_textview);
        mPowerUpImageView = (ImageView) findViewById(R.id.powerup_imageview);
        mPauseLayout = (RelativeLayout) findViewById(R.id.pause_layout);
        mPauseContentLayout = (RelativeLayout) findViewById(R.id.pause_content_layout);
        mInfosLayout = (LinearLayout) findViewById(R.id.infos_layout);
        mInfosTextView = (TextView) findViewById(R.id.infos_textview);
        mUnlockCoinsButton = (Button) findViewById(R.id.buy_coins_button);

        mGameStateTextView = (TextView) findViewById(R.id.game_state_textview);
        mResumeButton = (Button) findViewById(R.id.resume_button);
        mPauseScoreTextView = (TextView) findViewById(R.id.pause_score_textview);
        mPauseCoinsTextView = (TextView) findViewById(R.id.pause_coins_textview);

        mMusicCheckBox = (CheckBox) findViewById(R.id.music_checkbox);
        mSoundCheckBox = (CheckBox) findViewById(R.id.sound_checkbox);

        mGarageButton = (Button) findViewById(R.id.garage_button);

        mMoPubView = (MoPubView) findViewById(R.id.adview);

        mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
        mLoadingView = (LinearLayout) findViewById(R.id.loading_view);
        // The HUD stays hidden until contentLoaded replaces the loading view with it.
        mTopLayout.setVisibility(View.INVISIBLE);

        // Ad Unit ID from www.mopub.com
        mMoPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");

        // Flings spend a power-up and double taps pause. onTouchEvent passes every touch to this
        // detector.
        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        mHandler = new Handler();
        mRunnable = null;

        mNumberFormat = NumberFormat.getInstance();

        // When Player reports no database, the activity finishes at once, without creating the GL
        // surface or requesting audio focus.
        if (!Player.hasDatabase()) {
            ADLog.d("!!!!!!!!!!!!!!! Database object has been lost (maybe a crash occured? Or a low memory notification?), finishing the game screen");
            finish();
        }
        else {
            GameCallbackHandler.getInstance().setGameActivity(this);
            // mPowerUpMaxCharges is still 0 here, so this hides the image until restart sets the
            // real count.
            updatePowerUpImageView();

            mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
            // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
            // buffer.
            mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
            mContentLayout.addView(mGLSurfaceView);

            mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
            mGLSurfaceView.setCocos2dxEditText(null);
            mGLSurfaceView.setKeepScreenOn(true);

            mUnlockCoinsButton.setText(mUnlockCoinsButton.getText().toString().toUpperCase());
            // Assumes the layout gives this button a state-list background whose current drawable
            // is an AnimationDrawable. The cast throws otherwise. That drawable is made visible
            // with restart requested, from its first frame.
            StateListDrawable background = (StateListDrawable) mUnlockCoinsButton.getBackground();
            AnimationDrawable coinbuttonAnimation = (AnimationDrawable) background.getCurrent();
            coinbuttonAnimation.setVisible(true, true);

            // Initial HUD values. setScore and setCoins also fill the pause panel's score and coin
            // labels.
            setMultiplier(1);
            setScore(0);
            setCoins(0);

            mPauseLayout.setVisibility(View.GONE);

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Music and effects are applied only if focus is granted immediately. Otherwise
            // mAudioState stays 0 until onAudioFocusChange reports a value.
            int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioState = AudioManager.AUDIOFOCUS_GAIN;
                updateAudio();
            }

            // Starts true, so the first onResume may resume sound before any focus change arrives.
            mCanResumeSound = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ADLog.d("--------------------- onResume");

        // Removes the banner for good if Player no longer has ads enabled.
        refreshData();

        // Acts only when a native game scene exists. It resumes sound if the window still has
        // focus, then starts the refill poll unless coins are already allowed.
        if (GameScreen.hasInstance()) {
            if (mCanResumeSound) {
                ADLog.d("--------------------- Resuming sound");
                Cocos2dxHelper.resumeBackgroundMusic();
                Cocos2dxHelper.resumeAllEffects();
            }

            // checkTimer returns true once coins are allowed. Until then the runnable re-posts
            // itself every TIMER_DELAY ms, and each call updates the countdown text.
            if (!checkTimer()) {
                mRunnable = new Runnable() {

                    public void run() {
                        if (!checkTimer()) {
                            mHandler.postDelayed(this, TIMER_DELAY);
                        }
                    }
                };
                mHandler.postDelayed(mRunnable, TIMER_DELAY);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Every interruption opens the pause panel before the engine's music and effects are
        // paused.
        pause(null);

        Cocos2dxHelper.pauseBackgroundMusic();
        Cocos2dxHelper.pauseAllEffects();

        // Stops the countdown loop; onResume or pause starts a new one when it is needed.
        mHandler.removeCallbacks(mRunnable);
        mRunnable = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Resumes sound on regaining focus only when the previous state was unfocused, which is
        // the case onResume held back.
        if (hasFocus && !mCanResumeSound) {
            Cocos2dxHelper.resumeBackgroundMusic();
            Cocos2dxHelper.resumeAllEffects();
        }

        if (!hasFocus) {
            pause(null);
        }

        // Recorded after the checks above, so the next call compares against this focus state.
        mCanResumeSound = hasFocus;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mMoPubView is null once refreshData has removed the banner.
        if (mMoPubView != null) {
            mMoPubView.destroy();
        }

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
    }

    public void onAudioFocusChange(int focusChange) {
        // Any focus change, including a transient loss, is stored and applied at once.
        mAudioState = focusChange;
        updateAudio();
    }

    /**
     * Applies audio focus and the saved preferences together. On any kind of focus gain, music and
     * effects follow music_enabled and sound_enabled, both defaulting to true. On any loss, both
     * are silenced whatever the preferences say. Values matching neither group, such as 0 before
     * focus is known, change nothing.
     */
    private void updateAudio() {
        SharedPreferences pref = Falldown.getAppContext().getSharedPreferences(Falldown.PREFERENCES,
                Context.MODE_PRIVATE);

        switch (mAudioState) {
        case AudioManager.AUDIOFOCUS_GAIN:
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:

            if (pref.getBoolean("music_enabled", true)) {
                SimpleSoundEngine.playMusic();
            }
            else {
                SimpleSoundEngine.stopMusic();
            }
            if (pref.getBoolean("sound_enabled", true)) {
                SimpleSoundEngine.unmuteEffects();
            }
            else {
                SimpleSoundEngine.muteEffects();
            }
            break;

        case AudioManager.AUDIOFOCUS_LOSS:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

            SimpleSoundEngine.muteEffects();
            SimpleSoundEngine.stopMusic();
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gesture detection runs alongside normal dispatch, and the detector's return value is
        // ignored.
        mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Does nothing while paused or with no charges left. Otherwise it spends one charge
            // and the image drops a step, for example from 2_of_3 to 1_of_3, before the native
            // power-up fires.
            if (mPauseLayout.getVisibility() != View.VISIBLE && mPowerUpCharges > 0) {
                mPowerUpCharges--;
                updatePowerUpImageView();
                GameScreen.usePowerUp();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps while already paused are swallowed without effect.
            if (mPauseLayout.getVisibility() != View.VISIBLE) {
                pause(null);
            }
            return true;
        }
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        // While the loading view is showing, every key is consumed, so back cannot leave before
        // content has loaded.
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            switch (pKeyCode) {
                case KeyEvent.KEYCODE_MENU: {
                    pause(null);
                    return true;
                }
    
                case KeyEvent.KEYCODE_BACK: {
                    // Back from the pause panel goes to the main menu, asking for confirmation
                    // unless the run is lost. Back during play only pauses.
                    if (mPauseLayout.getVisibility() == View.VISIBLE) {
                        backToMainMenu(null);
                    }
                    else {
                        pause(null);
                    }
    
                    return true;
                }
    
                default: {
                    break;
                }
            }
            return super.onKeyDown(pKeyCode, pKeyEvent);
        }
        return true;
    }

    /**
     * Empty override of the Cocos2dxActivity hook; onCreate builds and attaches the GL surface
     * itself.
     */
    @Override
    public void init() {

    }

    public void applicationInitialized() {

    }

    /**
     * Starts the first run with a null view. GameScreen.restart is therefore skipped and only the
     * HUD and power-up state are reset before the HUD replaces the loading view.
     */
    public void contentLoaded() {
        restart(null);
        mTopLayout.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Saves the checkbox state with a synchronous commit and reapplies audio so the change takes
     * effect at once. The analytics value is 1 for on and 0 for off.
     */
    public void switchSound(View pView) {
        EasyTracker.getInstance(this).send(
                MapBuilder.createEvent("Game", // Event category
                        "game_sound", // Event action
                        null, // Event label
                        mSoundCheckBox.isChecked() ? 1L : 0L) // Event value
                        .build());

        SharedPreferences pref = Falldown.getAppContext().getSharedPreferences(Falldown.PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("sound_enabled", mSoundCheckBox.isChecked());
        editor.commit();

        updateAudio();
    }

    /**
     * Same flow as switchSound, for the music_enabled flag.
     */
    public void switchMusic(View pView) {
        EasyTracker.getInstance(this).send(
                MapBuilder.createEvent("Game", // Event category
                        "game_music", // Event action
                        null, // Event label
                        mMusicCheckBox.isChecked() ? 1L : 0L) // Event value
                        .build());

        SharedPreferences pref = Falldown.getAppContext().getSharedPreferences(Falldown.PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("music_enabled", mMusicCheckBox.isChecked());
        editor.commit();

        updateAudio();
    }

    /**
     * Syncs the checkboxes from preferences on every call, but builds the panel only when it is
     * not already visible. Repeated calls, such as a focus loss followed by onPause, therefore
     * change nothing more.
     */
    public void pause(View pView) {
        SharedPreferences pref = Falldown.getAppContext().getSharedPreferences(Falldown.PREFERENCES,
                Context.MODE_PRIVATE);

        mMusicCheckBox.setChecked(pref.getBoolean("music_enabled", true));
        mSoundCheckBox.setChecked(pref.getBoolean("sound_enabled", true));

        if (mPauseLayout.getVisibility() != View.VISIBLE) {
            mUnlockCoinsButton.setVisibility(View.GONE);
            // The garage can be reached only after a loss.
            mGarageButton.setEnabled(mHasLost);

            // Cleared first, then replaced below with either restart or resume depending on
            // mHasLost.
            mResumeButton.setOnClickListener(null);

            if (mHasLost) {
                EasyTracker.getInstance(this).send(
                        MapBuilder.createEvent("Game", // Event category
                                "game_over", // Event action
                                null, // Event label
                                null) // Event value
                                .build());
                // After a loss, starts the refill countdown if coins cannot yet be put in, so the
                // panel shows how long to wait.
                if (!checkTimer()) {
                    mRunnable = new Runnable() {

                        public void run() {
                            if (!checkTimer()) {
                                mHandler.postDelayed(this, TIMER_DELAY);
                            }
                        }
                    };
                    mHandler.postDelayed(mRunnable, TIMER_DELAY);
                }

                mGameStateTextView.setText(R.string.game_over_title);
                mResumeButton.setText(R.string.game_over_restart);
                mResumeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        restart(v);
                    }
                });
            }
            else {
                EasyTracker.getInstance(this).send(
                        MapBuilder.createEvent("Game", // Event category
                                "game_pause", // Event action
                                null, // Event label
                                null) // Event value
                                .build());
                mGameStateTextView.setText(R.string.pause_title);
                mResumeButton.setText(R.string.pause_resume);
                mResumeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        resume(v);
                    }
                });
            }

            // Runs before the panel is shown, so its size, ad and tip match the screen height and
            // the countdown state.
            refreshPopupContent();
            GameScreen.pause(true);
            mPauseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the panel and stops the countdown. Only a button press, meaning a non-null view,
     * resumes the native scene, so restart's resume(null) leaves GameScreen untouched.
     */
    public void resume(View pView) {
        if (mPauseLayout.getVisibility() == View.VISIBLE) {
            if (mMoPubView != null) {
                mMoPubView.setVisibility(View.GONE);
            }
            mPauseLayout.setVisibility(View.GONE);

            if (pView != null) {
                GameScreen.resume();
                EasyTracker.getInstance(this).send(
                        MapBuilder.createEvent("Game", // Event category
                                "game_resume", // Event action
                                null, // Event label
                                null) // Event value
                                .build());
            }

            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Reads the power-up upgrade as this run's charge count, with 0 hiding the image, and clears
     * mHasLost. It restarts the native scene only for a button press; contentLoaded passes null
     * for the first run. It then closes the panel through resume(null).
     */
    public void restart(View pView) {
        EasyTracker.getInstance(this).send(
                MapBuilder.createEvent("Game", // Event category
                        "game_launch", // Event action
                        null, // Event label
                        null) // Event value
                        .build());
        // The value must be within 0..4 for the later sPowerUpImageIds lookup.
        mPowerUpMaxCharges = (int) Player.getUpgradeValue(Player.UpgradeType.POWER_UP.toCPlusPlus());
        mPowerUpCharges = mPowerUpMaxCharges;
        if (mPowerUpMaxCharges == 0) {
            mPowerUpImageView.setVisibility(View.GONE);
        }
        else {
            mPowerUpImageView.setVisibility(View.VISIBLE);
            updatePowerUpImageView();
        }
        mHasLost = false;
        if (pView != null) {
            GameScreen.restart();
        }
        resume(null);
    }

    public void backToMainMenu(View pView) {
        // A lost run leaves at once. A run still in progress asks first, and the dialog's negative
        // button only closes it.
        if (mHasLost) {
            EasyTracker.getInstance(this).send(
                    MapBuilder.createEvent("Game", // Event category
                            "game_to_home", // Event action
                            null, // Event label
                            null) // Event value
                            .build());
            finish();
            GameScreen.releaseInstance();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.game_over_alert_description).setTitle(R.string.game_over_alert_title);
            builder.setNegativeButton(R.string.game_over_alert_no, null);
            builder.setPositiveButton(R.string.game_over_alert_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    EasyTracker.getInstance(GameActivity.this).send(
                            MapBuilder.createEvent("Game", // Event category
                                    "game_to_home", // Event action
                                    null, // Event label
                                    null) // Event value
                                    .build());
                    finish();
                    GameScreen.releaseInstance();
                }
            });
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void goToGarage(View pView) {
        EasyTracker.getInstance(this).send(
                MapBuilder.createEvent("Garage", // Event category
                        "garage_access", // Event action
                        "from_home", // Event label
                        0L) // Event value
                        .build());
        Intent garageActivityIntent = new Intent(this, GarageActivity.class);
        this.startActivity(garageActivityIntent);
    }

    public void goToShop(View pView) {
        EasyTracker.getInstance(this).send(
                MapBuilder.createEvent("Garage", // Event category
                        "shop_access", // Event action
                        "from_screen", // Event label
                        2L) // Event value
                        .build());
        Intent shopActivityIntent = new Intent(this, ShopActivity.class);
        this.startActivity(shopActivityIntent);
    }

    /**
     * Formats with the default locale's grouping, for example 12345 becomes 12,345 in English,
     * then copies the same text to the pause panel.
     */
    public void setScore(int pScore) {
        mScore = pScore;
        mScoreTextView.setText(mNumberFormat.format(pScore));
        mPauseScoreTextView.setText(mScoreTextView.getText());
    }

    public void setCoins(int pCoins) {
        mCoins = pCoins;
        mCoinsTextView.setText(mNumberFormat.format(pCoins));
        mPauseCoinsTextView.setText(mCoinsTextView.getText());
    }

    /**
     * For example, 3 is shown as x3.
     */
    public void setMultiplier(int pMultiplier) {
        mMultiplierTextView.setText("x" + String.valueOf(pMultiplier));
    }

    /**
     * Marks the run lost and opens the panel in game-over mode. If the panel is already visible,
     * pause leaves its current wording in place.
     */
    public void lost() {
        mHasLost = true;
        pause(null);
    }

    private void updatePowerUpImageView() {
        if (mPowerUpMaxCharges == 0) {
            mPowerUpImageView.setVisibility(View.GONE);
        }
        else {
            mPowerUpImageView.setVisibility(View.VISIBLE);
            // Row is the maximum and column the charges left. For example, max 4 with 4 left shows
            // game_power_up_4_of_4.
            mPowerUpImageView.setImageResource(sPowerUpImageIds[mPowerUpMaxCharges][mPowerUpCharges]);
        }
    }

    /**
     * Returns true once Player allows coins in game; it then hides the countdown and unlock
     * button, cancels any poll and refreshes the panel. Otherwise it shows the remaining time
     * split as time / 60 and time % 60 and returns false. For example, 125 gives the arguments 2
     * and 5.
     */
    private boolean checkTimer() {
        boolean canPutCoins = false;
        if (!Player.canPutCoinsInGame()) {
            int time = Player.getTimeBeforeNextCoinsRefill();
            mInfosLayout.setVisibility(View.VISIBLE);
            mUnlockCoinsButton.setVisibility(View.VISIBLE);
            mInfosTextView.setText(getString(R.string.refill_coins_timer, time / 60, time % 60));
        }
        else {
            mInfosLayout.setVisibility(View.INVISIBLE);
            mUnlockCoinsButton.setVisibility(View.GONE);

            // Clearing mRunnable before refreshPopupContent lets that call show a tip and, after a
            // loss, choose the ad layout.
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
                mRunnable = null;
            }
            refreshPopupContent();

            canPutCoins = true;
        }
        return canPutCoins;
    }

    /**
     * Sizes the pause panel by display height in pixels. If the height exceeds 420 + 50 + 10 dp,
     * the full panel, the infos and the ad all fit. Otherwise, after a loss with no countdown
     * running and a banner present, the 355 dp panel drops the infos to make room for the ad. In
     * every other case the full panel keeps the infos and hides the ad.
     */
    private void refreshPopupContent() {
        Display display = getWindowManager().getDefaultDisplay();
        int realHeight = display.getHeight();
        // Converts dp to pixels for this screen's density; at density 2, 420 dp is 840 px.
        int pauseHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420,
                getResources().getDisplayMetrics());
        int pauseSmallHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 355,
                getResources().getDisplayMetrics());
        int pauseWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 290, getResources()
                .getDisplayMetrics());
        int adBannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics());

        // At density 2 the threshold is 840 + 100 + 10 = 950 px.
        if (realHeight > pauseHeight + adBannerHeight + 10) {
            mPauseContentLayout.setLayoutParams(new FrameLayout.LayoutParams(pauseWidth, pauseHeight, Gravity.CENTER));
            mPauseContentLayout.setBackgroundResource(R.drawable.game_pause_background);
            mInfosLayout.setVisibility(View.VISIBLE);
            if (mMoPubView != null) {
                mMoPubView.setVisibility(View.VISIBLE);
                mMoPubView.loadAd();
            }
        }
        else if (mHasLost && mRunnable == null && mMoPubView != null) {
            // Not enough room for both: show the ad instead of the infos
            mPauseContentLayout.setLayoutParams(new FrameLayout.LayoutParams(pauseWidth, pauseSmallHeight, Gravity.CENTER));
            mPauseContentLayout.setBackgroundResource(R.drawable.game_pause_background_small);
            mInfosLayout.setVisibility(View.GONE);
            mMoPubView.setVisibility(View.VISIBLE);
            mMoPubView.loadAd();
        }
        else {
            mPauseContentLayout.setLayoutParams(new FrameLayout.LayoutParams(pauseWidth, pauseHeight, Gravity.CENTER));
            mPauseContentLayout.setBackgroundResource(R.drawable.game_pause_background);
            mInfosLayout.setVisibility(View.VISIBLE);
            if (mMoPubView != null) {
                mMoPubView.setVisibility(View.GONE);
            }
        }

        // A new random tip replaces the infos text only when no countdown is writing to it.
        if (mInfosLayout.getVisibility() == View.VISIBLE && mRunnable == null) {
            Random rand = new Random();
            mInfosTextView.setText(sTips[rand.nextInt(sTips.length)]);
        }
    }

    private void refreshData() {
        // Once ads are disabled, the banner is detached from its parent and destroyed. The null
        // field then turns every other banner step in this class into a no-op.
        if ((!Player.adsEnabled()) && (mMoPubView != null)) {
            ((ViewGroup) mMoPubView.getParent()).removeView(mMoPubView);
            mMoPubView.destroy();
            mMoPubView = null;
        }
    }

}

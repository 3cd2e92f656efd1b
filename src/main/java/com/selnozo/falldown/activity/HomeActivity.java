/*
 * Home screen that shows the player's coin total, best score, a badge with the number of available
 * upgrades and, while coins cannot be put in a game, a countdown to the next refill; its buttons
 * open the game, garage and shop screens. onCreate wires the views and starts a two-beat pulse on
 * the play button that keeps looping through a pair of LocalAnimationListener instances. onResume
 * restores the Player database if it is missing and calls refreshData. refreshData may start a
 * Handler-driven Runnable that calls checkTimer every TIMER_DELAY ms, and both checkTimer and
 * onPause cancel that loop by removing callbacks and clearing mRunnable.
 */
package com.selnozo.falldown.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnozo.falldown.R;
import com.selnozo.falldown.helper.ADLog;
import com.selnozo.falldown.nativehelper.Player;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mopub.mobileads.MoPubView;

import java.text.NumberFormat;

/**
 * Main Activity, giving access to the game, the garage and the shop.
 */
public class HomeActivity extends Activity {

    /**
     * Interval in milliseconds between countdown refreshes while the refill timer is shown.
     */
    private final static int TIMER_DELAY = 100;

    private TextView mCoinsView;
    private TextView mScoreView;
    private Button mPlayButton;

    private FrameLayout mBadgeLayout;
    private TextView mBadgeTextView;

    private LinearLayout mTimerLayout;
    private TextView mTimerTextView;
    private Button mTimerButton;

    /**
     * mHandler and mRunnable drive the countdown loop; mRunnable is non-null only while a refresh
     * is pending, which refreshData checks so it never posts a second loop.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Banner view; refreshData sets it to null once it has been removed, so later code checks for
     * null before using it.
     */
    private MoPubView mMoPubView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);

        mTimerLayout = (LinearLayout) findViewById(R.id.timer_layout);
        mTimerTextView = (TextView) findViewById(R.id.timer_textview);
        mTimerButton = (Button) findViewById(R.id.timer_button);

        mPlayButton = (Button) findViewById(R.id.play_button);

        mScoreView = (TextView) findViewById(R.id.score_textview);
        mCoinsView = (TextView) findViewById(R.id.coins_textview);

        mBadgeLayout = (FrameLayout) findViewById(R.id.badge_layout);
        mBadgeTextView = (TextView) findViewById(R.id.badge_textview);

        mMoPubView = (MoPubView) findViewById(R.id.adview);
        mMoPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        mMoPubView.loadAd();

        mHandler = new Handler();
        mRunnable = null;

        mTimerButton.setText(mTimerButton.getText().toString().toUpperCase());

        // Assumes the button background is a StateListDrawable whose current state is an
        // AnimationDrawable; setVisible(true, true) restarts its frame animation from the first
        // frame.
        StateListDrawable background = (StateListDrawable) mTimerButton.getBackground();
        AnimationDrawable timerButtonAnimation = (AnimationDrawable) background.getCurrent();
        timerButtonAnimation.setVisible(true, true);

        AnimationDrawable badge = (AnimationDrawable) mBadgeLayout.getBackground();
        badge.setVisible(true, true);

        // Scales the button up 10% around its centre; with one reversed repeat each beat grows and
        // then shrinks back, lasting 2 × 60 = 120 ms.
        Animation firstBeat = new ScaleAnimation(1.0f,
                1.1f,
                1.0f,
                1.1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        firstBeat.setDuration(60);
        firstBeat.setRepeatCount(1);
        firstBeat.setRepeatMode(Animation.REVERSE);

        Animation secondBeat = new ScaleAnimation(1.0f,
                1.1f,
                1.0f,
                1.1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        secondBeat.setDuration(60);
        secondBeat.setRepeatCount(1);
        secondBeat.setRepeatMode(Animation.REVERSE);

        // The two listeners form a loop: when firstBeat ends, secondBeat starts right away, and
        // when secondBeat ends, firstBeat starts after 1600 ms, so a double pulse repeats about
        // every 1840 ms (120 + 120 + 1600).
        AnimationListener secondAnimationListener = new LocalAnimationListener(firstBeat, 1600);
        AnimationListener firstAnimationListener = new LocalAnimationListener(secondBeat, 0);

        firstBeat.setAnimationListener(firstAnimationListener);
        secondBeat.setAnimationListener(secondAnimationListener);

        mPlayButton.startAnimation(firstBeat);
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

        // The database is rebuilt before refreshData reads coins, score and upgrades from Player.
        if (!Player.hasDatabase()) {
            ADLog.d("!!!!!!!!!!!!!!! Database object has been lost (maybe a crash occured?), re-creating it now !!!!!!!!!!!!!!!");
            Player.setUpDatabase();
        }

        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the countdown while the screen is hidden; clearing mRunnable lets the refreshData
        // call in onResume start a fresh loop.
        mHandler.removeCallbacks(mRunnable);
        mRunnable = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // refreshData may already have destroyed the banner and cleared the field.
        if (mMoPubView != null) {
            mMoPubView.destroy();
        }
    }

    public void refreshData() {
        // When ads are disabled the banner is detached and destroyed once; setting the field to
        // null makes this block and onDestroy skip it afterwards.
        if (!Player.adsEnabled() && mMoPubView != null) {
            ((ViewGroup) mMoPubView.getParent()).removeView(mMoPubView);
            mMoPubView.destroy();
            mMoPubView = null;
        }

        mCoinsView.setText(NumberFormat.getInstance().format(Player.getCoins()));
        int maxScore = Player.getMaxScore();
        // Locale grouping applies to the number, so 12345 shows as "12,345" in English followed by
        // the uppercased points suffix.
        mScoreView.setText(NumberFormat.getInstance().format(maxScore) + getResources().getString(R.string.global_pts).toUpperCase());

        int availableUpgrades = Player.getNumberOfAvailableUpgrades();
        // GONE rather than INVISIBLE, so the hidden badge takes up no space.
        if (availableUpgrades == 0) {
            mBadgeLayout.setVisibility(View.GONE);
        } else {
            mBadgeLayout.setVisibility(View.VISIBLE);
            mBadgeTextView.setText(String.valueOf(availableUpgrades));
        }

        // checkTimer runs first so the visibility test below reflects the current refill state; a
        // loop starts only if the timer is showing and none is pending yet.
        checkTimer();
        if (mTimerLayout.getVisibility() == View.VISIBLE && mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    checkTimer();

                    // Re-posts itself so the countdown keeps updating every TIMER_DELAY ms, until
                    // checkTimer() has cleared mRunnable because the refill is over.
                    if (mRunnable == this) {
                        mHandler.postDelayed(this, TIMER_DELAY);
                    }
                }
            };

            mHandler.postDelayed(mRunnable, TIMER_DELAY);
        }
    }

    /**
     * Logs a garage-access analytics event with value 1 before opening the garage.
     */
    public void garage(View view) {
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("Garage",
                "garage_access", "from_home", 1L).build());

        Intent intent = new Intent(this, GarageActivity.class);
        startActivity(intent);
    }

    public void play(View view) {
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
    }

    public void goToShop(View view) {
        // Launching the shop
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("Garage",
                "shop_access", "from_screen", 0L).build());

        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }

    /**
     * While coins cannot be put in a game, shows the time left as minutes and seconds, so 125
     * seconds is passed to the format string as 2 and 5. Otherwise it hides the timer with
     * INVISIBLE, which keeps its space, and cancels any pending loop; a Runnable already running
     * also stops, because mRunnable no longer equals it.
     */
    private void checkTimer() {
        if (!Player.canPutCoinsInGame()) {
            int timeBeforeNextCoinsRefill = Player.getTimeBeforeNextCoinsRefill();
            mTimerLayout.setVisibility(View.VISIBLE);
            mTimerTextView.setText(getString(R.string.refill_coins_timer,
                    timeBeforeNextCoinsRefill / 60,
                    timeBeforeNextCoinsRefill % 60));
        } else {
            mTimerLayout.setVisibility(View.INVISIBLE);

            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * When its animation ends, starts the next animation on the play button after a fixed delay;
     * two instances that point at each other keep the pulse repeating.
     */
    class LocalAnimationListener implements AnimationListener {

        private Animation mNextAnimation;
        private long mDelayBeforeNextAnimation;

        public LocalAnimationListener(final Animation nextAnimation, final long delayBeforeNextAnimation) {

            mNextAnimation = nextAnimation;
            mDelayBeforeNextAnimation = delayBeforeNextAnimation;

        }

        @Override
        public void onAnimationEnd(Animation animation) {


            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mPlayButton.startAnimation(mNextAnimation);
                }
            };

            // Posting to the button always defers the start, even with a delay of 0, instead of
            // starting the next animation inside the end callback.
            mPlayButton.postDelayed(runnable, mDelayBeforeNextAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }
}

/*
 * Shows the garage screen, where the player spends coins on upgrades, and redraws it from the
 * native Player state. onCreate builds three sections of upgrade ordinals and hands them to a
 * SectionAdapter, and onResume calls refreshData each time the screen comes back. refreshData
 * draws the coin count and the ball preview, then has the list rebind. A tap on a row's buy button
 * calls buyUpgrade with the row's UpgradeType. The purchase is reported to Analytics, bought
 * through Player, and the screen refreshed. If coins are short, a dialog offers the coin shop.
 */
package com.selnozo.falldown.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnozo.falldown.R;
import com.selnozo.falldown.nativehelper.Player;
import com.selnozo.library.listview.SectionAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.UUID;

public class GarageActivity extends Activity {

	private TextView mCoinsTextView;

	private Button mCoinsButton;

	private ListView mListView;

	private RelativeLayout mBallLayout;

	private ImageView mBallInnerImageView;

	private ImageView mBallGripImageView;

	/**
	 * Indexed by the BALL_GRAVITY_MULTIPLIER level, so it covers levels 0 to 4; entry 0 is never
	 * loaded because refreshData hides the grip image at level 0.
	 */
	private static final int[] sBallGripIds = new int[] { 0, R.drawable.garage_ball_grip_1, R.drawable.garage_ball_grip_2, R.drawable.garage_ball_grip_3, R.drawable.garage_ball_grip_4 };

	/**
	 * Indexed directly by the BALL_ELASTICITY level, so levels 0 to 4 each map to one ball colour.
	 */
	private static final int[] sBallColorIds = new int[] { R.drawable.garage_ball_red, R.drawable.garage_ball_orange, R.drawable.garage_ball_green, R.drawable.garage_ball_blue, R.drawable.garage_ball_purple };

	/**
	 * Indexed by UpgradeType.ordinal() in getRowView, so the order of these icons must follow the
	 * enum's declaration order, one entry per constant.
	 */
	private static final int[] sUpgradeIds = new int[] { R.drawable.garage_bonus_0, R.drawable.garage_bonus_1,	R.drawable.garage_bonus_2, R.drawable.garage_bonus_3, R.drawable.garage_bonus_4,
														 R.drawable.garage_bonus_5, R.drawable.garage_bonus_6, R.drawable.garage_bonus_7, R.drawable.garage_bonus_8,
														 R.drawable.garage_bonus_9, R.drawable.garage_bonus_10, R.drawable.garage_bonus_11, R.drawable.garage_bonus_12,
														 R.drawable.garage_bonus_13, R.drawable.garage_bonus_14, R.drawable.garage_bonus_15, R.drawable.garage_bonus_16,
														 R.drawable.garage_bonus_17, R.drawable.garage_bonus_18 };

	/**
	 * Also indexed by UpgradeType.ordinal(), so entries must stay in enum declaration order;
	 * adding an enum constant without a title here throws ArrayIndexOutOfBoundsException when its
	 * row is drawn.
	 */
	private static final int[] sUpgradeTitles = new int[] { R.string.garage_ball_upgrade_split_on_impact_title, R.string.garage_ball_upgrade_ghost_on_impact_title, R.string.garage_ball_upgrade_scale_title,
															R.string.garage_ball_upgrade_elasticity_title, R.string.garage_ball_upgrade_max_speed_title, R.string.garage_ball_upgrade_gravity_multiplier_title,
															R.string.garage_bonus_upgrade_ghost_title, R.string.garage_bonus_upgrade_multiball_title, R.string.garage_bonus_upgrade_slowdown_title,
															R.string.garage_bonus_upgrade_magnet_title, R.string.garage_bonus_upgrade_planks_explosion_title, R.string.garage_world_upgrade_gem_title,
															R.string.garage_world_upgrade_bonus_frequency_title, R.string.garage_world_upgrade_gap_size_title, R.string.garage_world_upgrade_snowy_world_title,
															R.string.garage_world_upgrade_water_world_title, R.string.garage_world_upgrade_dark_world_title, R.string.garage_world_upgrade_drunk_world_title,
															R.string.garage_world_upgrade_coins_title };

	/**
	 * Row is the UpgradeType ordinal and column is the current level, 0 to 4; each row needs five
	 * entries, because getRowView reads description[level] even at the max level 4.
	 */
	private static final int[][] sUpgradeDescriptions = new int[][] {
		{ R.string.garage_ball_upgrade_split_on_impact_description0, R.string.garage_ball_upgrade_split_on_impact_description1,
		  R.string.garage_ball_upgrade_split_on_impact_description2, R.string.garage_ball_upgrade_split_on_impact_description3,
		  R.string.garage_ball_upgrade_split_on_impact_description4 },
	 
		{ R.string.garage_ball_upgrade_ghost_on_impact_description0, R.string.garage_ball_upgrade_ghost_on_impact_description1,
		  R.string.garage_ball_upgrade_ghost_on_impact_description2, R.string.garage_ball_upgrade_ghost_on_impact_description3,
		  R.string.garage_ball_upgrade_ghost_on_impact_description4 },
		
		{ R.string.garage_ball_upgrade_scale_description0, R.string.garage_ball_upgrade_scale_description1,
		  R.string.garage_ball_upgrade_scale_description2, R.string.garage_ball_upgrade_scale_description3,
		  R.string.garage_ball_upgrade_scale_description4 },

		{ R.string.garage_ball_upgrade_elasticity_description0, R.string.garage_ball_upgrade_elasticity_description1,
		  R.string.garage_ball_upgrade_elasticity_description2, R.string.garage_ball_upgrade_elasticity_description3,
		  R.string.garage_ball_upgrade_elasticity_description4 },

		{ R.string.garage_ball_upgrade_max_speed_description0, R.string.garage_ball_upgrade_max_speed_description1,
		  R.string.garage_ball_upgrade_max_speed_description2, R.string.garage_ball_upgrade_max_speed_description3,
		  R.string.garage_ball_upgrade_max_speed_description4 },

		{ R.string.garage_ball_upgrade_gravity_multiplier_description0, R.string.garage_ball_upgrade_gravity_multiplier_description1,
		  R.string.garage_ball_upgrade_gravity_multiplier_description2, R.string.garage_ball_upgrade_gravity_multiplier_description3,
		  R.string.garage_ball_upgrade_gravity_multiplier_description4 },

		{ R.string.garage_bonus_upgrade_ghost_description0, R.string.garage_bonus_upgrade_ghost_description1,
		  R.string.garage_bonus_upgrade_ghost_description2, R.string.garage_bonus_upgrade_ghost_description3,
		  R.string.garage_bonus_upgrade_ghost_description4 },

		{ R.string.garage_bonus_upgrade_multiball_description0, R.string.garage_bonus_upgrade_multiball_description1,
		  R.string.garage_bonus_upgrade_multiball_description2, R.string.garage_bonus_upgrade_multiball_description3,
		  R.string.garage_bonus_upgrade_multiball_description4 },

		{ R.string.garage_bonus_upgrade_slowdown_description0, R.string.garage_bonus_upgrade_slowdown_description1, R.string.garage_bonus_upgrade_slowdown_description2,
	      R.string.garage_bonus_upgrade_slowdown_description3, R.string.garage_bonus_upgrade_slowdown_description4 },

		{ R.string.garage_bonus_upgrade_magnet_description0, R.string.garage_bonus_upgrade_magnet_description1,
		  R.string.garage_bonus_upgrade_magnet_description2, R.string.garage_bonus_upgrade_magnet_description3,
		  R.string.garage_bonus_upgrade_magnet_description4 },

		{ R.string.garage_bonus_upgrade_planks_explosion_description0, R.string.garage_bonus_upgrade_planks_explosion_description1,
		  R.string.garage_bonus_upgrade_planks_explosion_description2, R.string.garage_bonus_upgrade_planks_explosion_description3,
		  R.string.garage_bonus_upgrade_planks_explosion_description4 },

		{ R.string.garage_world_upgrade_gem_description0, R.string.garage_world_upgrade_gem_description1,
		  R.string.garage_world_upgrade_gem_description2, R.string.garage_world_upgrade_gem_description3,
		  R.string.garage_world_upgrade_gem_description4 },

		{ R.string.garage_world_upgrade_bonus_frequency_description0, R.string.garage_world_upgrade_bonus_frequency_description1,
		  R.string.garage_world_upgrade_bonus_frequency_description2, R.string.garage_world_upgrade_bonus_frequency_description3,
		  R.string.garage_world_upgrade_bonus_frequency_description4 },

		{ R.string.garage_world_upgrade_gap_size_description0, R.string.garage_world_upgrade_gap_size_description1,
		  R.string.garage_world_upgrade_gap_size_description2, R.string.garage_world_upgrade_gap_size_description3,
		  R.string.garage_world_upgrade_gap_size_description4 },

		{ R.string.garage_world_upgrade_snowy_world_description0, R.string.garage_world_upgrade_snowy_world_description1,
	      R.string.garage_world_upgrade_snowy_world_description2, R.string.garage_world_upgrade_snowy_world_description3,
	      R.string.garage_world_upgrade_snowy_world_description4 },

		{ R.string.garage_world_upgrade_water_world_description0, R.string.garage_world_upgrade_water_world_description1,
		  R.string.garage_world_upgrade_water_world_description2, R.string.garage_world_upgrade_water_world_description3,
		  R.string.garage_world_upgrade_water_world_description4 },

		{ R.string.garage_world_upgrade_dark_world_description0, R.string.garage_world_upgrade_dark_world_description1,
		  R.string.garage_world_upgrade_dark_world_description2, R.string.garage_world_upgrade_dark_world_description3,
		  R.string.garage_world_upgrade_dark_world_description4 },

		{ R.string.garage_world_upgrade_drunk_world_description0, R.string.garage_world_upgrade_drunk_world_description1,
		  R.string.garage_world_upgrade_drunk_world_description2, R.string.garage_world_upgrade_drunk_world_description3,
		  R.string.garage_world_upgrade_drunk_world_description4 },

		{ R.string.garage_world_upgrade_coins_description0, R.string.garage_world_upgrade_coins_description1,
		  R.string.garage_world_upgrade_coins_description2, R.string.garage_world_upgrade_coins_description3,
		  R.string.garage_world_upgrade_coins_description4 } };

	/**
	 * Outer list is the list sections in display order (ball, bonus, world); each inner list holds
	 * UpgradeType ordinals for that section's rows, turned back into enum values in getRowView.
	 */
	private ArrayList<ArrayList<Integer>> mUpgradeCategories;

	/**
	 * Kept so refreshData can call notifyDataSetChanged after the coin count or levels change.
	 */
	private SectionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must supply every view looked up below, or the casts and later calls fail.
		setContentView(R.layout.garage_activity);

		mCoinsTextView = (TextView) findViewById(R.id.coins_textview);
		mCoinsButton = (Button) findViewById(R.id.coins_button);
		mListView = (ListView) findViewById(R.id.listview);
		mBallLayout = (RelativeLayout) findViewById(R.id.ball_layout);
		mBallInnerImageView = (ImageView) findViewById(R.id.ball_inner_imageview);
		mBallGripImageView = (ImageView) findViewById(R.id.ball_grip_imageview);

		// Upper-cases the layout's label text at runtime instead of storing capitalised strings.
		mCoinsButton.setText(mCoinsButton.getText().toString().toUpperCase());
		TextView stockTextView = (TextView) findViewById(R.id.stock_textview);
		stockTextView.setText(stockTextView.getText().toString().toUpperCase());

		// Assumes the button background is a StateListDrawable whose current state is an
		// AnimationDrawable; any other drawable type throws ClassCastException here.
		StateListDrawable background = (StateListDrawable) mCoinsButton.getBackground();
		AnimationDrawable coinbuttonAnimation = (AnimationDrawable) background.getCurrent();
		// Passing restart=true makes the frame animation start from its first frame now, with no
		// explicit start() call.
		coinbuttonAnimation.setVisible(true, true);

		// Only the order matters: ordinals are added in the order they will appear as rows, and
		// the sections in the order of the header switch in getSectionHeaderView.
		mUpgradeCategories = new ArrayList<ArrayList<Integer>>();

		ArrayList<Integer> ballCategory = new ArrayList<Integer>();
		ballCategory.add(Integer.valueOf(Player.UpgradeType.SPLIT_ON_IMPACT.ordinal()));
		ballCategory.add(Integer.valueOf(Player.UpgradeType.GHOST_ON_IMPACT.ordinal()));
		ballCategory.add(Integer.valueOf(Player.UpgradeType.BALL_SCALE.ordinal()));
		ballCategory.add(Integer.valueOf(Player.UpgradeType.BALL_ELASTICITY.ordinal()));
		ballCategory.add(Integer.valueOf(Player.UpgradeType.BALL_MAX_SPEED.ordinal()));
		ballCategory.add(Integer.valueOf(Player.UpgradeType.BALL_GRAVITY_MULTIPLIER.ordinal()));
		
		ArrayList<Integer> bonusCategory = new ArrayList<Integer>();
		bonusCategory.add(Integer.valueOf(Player.UpgradeType.BONUS_GHOST.ordinal()));
		bonusCategory.add(Integer.valueOf(Player.UpgradeType.BONUS_MULTIBALL.ordinal()));
		bonusCategory.add(Integer.valueOf(Player.UpgradeType.BONUS_SLOW.ordinal()));
		bonusCategory.add(Integer.valueOf(Player.UpgradeType.BONUS_MAGNET.ordinal()));
		bonusCategory.add(Integer.valueOf(Player.UpgradeType.POWER_UP.ordinal()));
		
		ArrayList<Integer> worldCategory = new ArrayList<Integer>();
		worldCategory.add(Integer.valueOf(Player.UpgradeType.COINS.ordinal()));
		worldCategory.add(Integer.valueOf(Player.UpgradeType.GEMS.ordinal()));
		worldCategory.add(Integer.valueOf(Player.UpgradeType.BONUSES_FRENQUENCY.ordinal()));
		worldCategory.add(Integer.valueOf(Player.UpgradeType.HOLE_SIZE.ordinal()));
		worldCategory.add(Integer.valueOf(Player.UpgradeType.WORLD_SNOW.ordinal()));
		worldCategory.add(Integer.valueOf(Player.UpgradeType.WORLD_WATER.ordinal()));
		worldCategory.add(Integer.valueOf(Player.UpgradeType.WORLD_DARKNESS.ordinal()));
		worldCategory.add(Integer.valueOf(Player.UpgradeType.WORLD_DRUNK.ordinal()));
		
		mUpgradeCategories.add(ballCategory);
		mUpgradeCategories.add(bonusCategory);
		mUpgradeCategories.add(worldCategory);

		// The adapter reads mUpgradeCategories, so it is created only after the lists are filled.
		mAdapter = new LocalSectionAdapter();
		mListView.setAdapter(mAdapter);

		// setOverScrollMode exists only from Gingerbread, so the call sits in a separate
		// @TargetApi method behind this version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			disableOverScroll();
		}
	}

	@Override
    public void onStart() {
      super.onStart();
      // Report the activity start to Analytics
      EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      // Stop the analytics tracking
      EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not just in onCreate, so coins bought in ShopActivity show up when
		// the user returns.
		refreshData();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void disableOverScroll() {
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public void refreshData() {
		// Formatted with the default locale's grouping, e.g. 12345 may show as "12,345".
		mCoinsTextView.setText(NumberFormat.getInstance().format(Player.getCoins()));

		// The grip overlay follows the BALL_GRAVITY_MULTIPLIER level; level 0 hides it, and levels
		// 1 to 4 pick the matching drawable.
		int gripLevel = Player.getUpgradeLevel(Player.UpgradeType.BALL_GRAVITY_MULTIPLIER.toCPlusPlus());
		if (gripLevel == 0) {
			mBallGripImageView.setVisibility(View.INVISIBLE);
		} else {
			mBallGripImageView.setVisibility(View.VISIBLE);
			mBallGripImageView.setImageResource(sBallGripIds[gripLevel]);
		}

		float globalScale = Player.getUpgradeValue(Player.UpgradeType.BALL_SCALE.toCPlusPlus());
		// from and to scales are equal, pivoted at the view's centre, so the ball layout jumps
		// straight to the upgrade value instead of tweening.
		Animation globalScaleAnimation = new ScaleAnimation(globalScale, globalScale, globalScale, globalScale, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		globalScaleAnimation.setDuration(0);
		// Without fillAfter the zero-length animation would end and the view would snap back to
		// full size.
		globalScaleAnimation.setFillAfter(true);
		mBallLayout.startAnimation(globalScaleAnimation);
	
		// Each BALL_MAX_SPEED level shrinks the inner image by 10 percent: level 0 gives 1.0,
		// level 2 gives 0.8, level 4 gives 0.6.
		float innerScale = 1.f - Player.getUpgradeLevel(Player.UpgradeType.BALL_MAX_SPEED.toCPlusPlus()) / 10.f;
		Animation innerScaleAnimation = new ScaleAnimation(innerScale, innerScale, innerScale, innerScale, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		innerScaleAnimation.setDuration(0);
		innerScaleAnimation.setFillAfter(true);
		mBallInnerImageView.startAnimation(innerScaleAnimation);

		// The inner ball colour comes from the BALL_ELASTICITY level and indexes sBallColorIds,
		// which has entries for levels 0 to 4.
		int reboundLevel = Player.getUpgradeLevel(Player.UpgradeType.BALL_ELASTICITY.toCPlusPlus());
		mBallInnerImageView.setImageResource(sBallColorIds[reboundLevel]);
		
		// Rebinds every visible row so prices, level bars and the unaffordable state of the
		// buttons match the new coin total.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The view argument is never read, so the dialog in buyUpgrade can pass null.
	 */
	public void buyMoreCoins(View v) {
		EasyTracker.getInstance(this).send(MapBuilder
				.createEvent("Garage",     // Event category (required)
		            "shop_access",  // Event action (required)
		            "from_screen",       // Event label
		            1L)            // Event value
		         .build()
				);
		
		Intent intent = new Intent(this, ShopActivity.class);
		startActivity(intent);
	}

	public void buyUpgrade(View v) {
		// The tag is set to the row's UpgradeType in getRowView on every bind, so it always names
		// the row currently shown in the recycled cell.
		Player.UpgradeType type = (Player.UpgradeType) v.getTag();
		int upgradePrice = Player.getUpgradePrice(type.toCPlusPlus());
		// upgradePrice is an int and is widened to long for the comparison; equal values count as
		// affordable.
		long coins = Player.getCoins();

		if (upgradePrice <= coins) {
			// Sent before buyNextUpgrade so the reported level and price are those of the upgrade
			// being bought, not the next one.
			sendAnalyticsEventForType(type);
			
			Player.buyNextUpgrade(type.toCPlusPlus());
			// Refreshes coins, the ball preview and the list, so the bought row shows its new
			// level and next price.
			refreshData();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.garage_alert_description).setTitle(R.string.garage_alert_title);
			// A null listener just dismisses the dialog.
			builder.setNegativeButton(R.string.garage_alert_no, null);
			builder.setPositiveButton(R.string.garage_alert_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					buyMoreCoins(null);
				}
			});
			
			AlertDialog dialog = builder.create();
    		dialog.show();
		}
	}

	private void sendAnalyticsEventForType(Player.UpgradeType type) {
		String name = type.name();
		// The SKU joins the enum name and the level before the purchase, e.g. BALL_SCALE at level
		// 2 gives "BALL_SCALE_2".
		String sku = name + "_" + Player.getUpgradeLevel(type.toCPlusPlus());
		int price = Player.getUpgradePrice(type.toCPlusPlus());
		// A fresh random ID per purchase lets the transaction and its single item below be linked
		// in Analytics.
		String transactionId = UUID.randomUUID().toString();
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder
			    .createTransaction(transactionId,    // (String) Transaction ID
			                       "Garage",         // (String) Affiliation
			                       (double) price,   // (Double) Order revenue
			                       0.0,              // (Double) Tax
			                       0.0,              // (Double) Shipping
			                       null)             // (String) Currency
			    .build()
			    );
		
		// The item uses the same transactionId as the transaction above, with quantity 1 at the
		// full price.
		easyTracker.send(MapBuilder
	    .createItem(transactionId,             // (String) Transaction ID
	                name,              // (String) Product name
	                sku, 		       // (String) Product SKU
	                "Garage",          // (String) Product category
	                (double) price,    // (Double) Product price
	                1L,                // (Long)   Product quantity
	                null)              // (String) Currency code
	    .build()
	    );
	}

	/**
	 * Adapts mUpgradeCategories to SectionAdapter: sections are categories and rows are upgrades.
	 * Each row's state is read live from Player when it is bound.
	 */
	class LocalSectionAdapter extends SectionAdapter {
		@Override
		public int numberOfSections() {
			return mUpgradeCategories.size();
		}

		@Override
		public int numberOfRows(int section) {
			return mUpgradeCategories.get(section).size();
		}

		@Override
		public Object getRowItem(int section, int row) {
			// Rows are drawn from Player state in getRowView, so no row item object is supplied.
			return null;
		}

		@Override
		public boolean hasSectionHeaderView(int section) {
			return true;
		}

		@Override
		public View getRowView(int section, int row, View convertView, ViewGroup parent) {
			// The click listener is attached only when a cell is first inflated; recycled cells
			// keep it, and the tag set below tells the handler which upgrade to buy.
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.garage_cell, null);

				Button button = (Button) convertView.findViewById(R.id.buy_button);
				button.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						buyUpgrade(view);
					}
				});
			}

			// Turns (section, row) into a running index over all rows, so backgrounds alternate
			// across section breaks: section 1 row 2 gives 2 + 6 = 8, even; section 2 row 0 gives
			// 0 + 6 + 5 = 11, odd.
			int index = row;

			for (int i = 0; i < section; i++) {
				index += numberOfRows(i);
			}

			// Both branches set a background because a recycled cell still carries the background
			// of the row it last showed.
			if (index % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.cell_even_background);
			} else {
				convertView.setBackgroundResource(R.drawable.cell_odd_background);
			}

			Button button = (Button) convertView.findViewById(R.id.buy_button);
			TextView maxTextView = (TextView) convertView.findViewById(R.id.max_textview);

			// Ordinals from mUpgradeCategories become enum values again; Player calls take the
			// value from toCPlusPlus().
			Player.UpgradeType type = Player.UpgradeType.values()[mUpgradeCategories.get(section).get(row)];
			int level = Player.getUpgradeLevel(type.toCPlusPlus());
			int price = Player.getUpgradePrice(type.toCPlusPlus());

			// At level 4 or more the price button is hidden and the max label shown; the
			// visibility of both views is reset each time for recycled cells.
			if (level >= 4) {
				maxTextView.setVisibility(View.VISIBLE);
				button.setVisibility(View.INVISIBLE);
			} else {
				maxTextView.setVisibility(View.INVISIBLE);
				button.setVisibility(View.VISIBLE);
				button.setText(NumberFormat.getInstance().format(price));
				// Selected marks a price the player cannot afford yet; buyUpgrade still checks the
				// price again on tap.
				button.setSelected(price > Player.getCoins());
			}

			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			convertView.forceLayout();

			button.setTag(type);

			// The four bars light up cumulatively: level 2 highlights bars 1 and 2 and resets bars
			// 3 and 4 to plain. Each bar is set in both branches to clear recycled state.
			if (level >= 1) {
				ImageView upgradeBar = (ImageView) convertView.findViewById(R.id.upgrade_1_imageview);
				upgradeBar.setImageResource(R.drawable.garage_upgrade_bar_1_highlighted);
			} else {
				ImageView upgradeBar = (ImageView) convertView.findViewById(R.id.upgrade_1_imageview);
				upgradeBar.setImageResource(R.drawable.garage_upgrade_bar_1);
			}

			if (level >= 2) {
				ImageView upgradeBar = (ImageView) convertView.findViewById(R.id.upgrade_2_imageview);
				upgradeBar.setImageResource(R.drawable.garage_upgrade_bar_2_highlighted);
			} else {
				ImageView upgradeBar = (ImageView) convertView.findViewById(R.id.upgrade_2_imageview);
				upgradeBar.setImageResource(R.drawable.garage_upgrade_bar_23);
			}

			if (level >= 3) {
				ImageView upgradeBar = (ImageView) convertView.findViewById(R.id.upgrade_3_imageview);
				upgradeBar.setImageResource(R.drawable.garage_upgrade_bar_3_highlighted);
			} else {
				ImageView upgradeBar = (ImageView) convertView.findViewById(R.id.upgrade_3_imageview);
				upgradeBar.setImageResource(R.drawable.garage_upgrade_bar_23);
			}

			if (level >= 4) {
				ImageView upgradeBar = (ImageView) convertView.findViewById(R.id.upgrade_4_imageview);
				upgradeBar.setImageResource(R.drawable.garage_upgrade_bar_4_highlighted);
			} else {
				ImageView upgradeBar = (ImageView) convertView.findViewById(R.id.upgrade_4_imageview);
				upgradeBar.setImageResource(R.drawable.garage_upgrade_bar_4);
			}

			ImageView upgradeImageView = (ImageView) convertView.findViewById(R.id.upgrade_imageview);
			upgradeImageView.setImageResource(sUpgradeIds[type.ordinal()]);

			TextView titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
			titleTextView.setText(getResources().getString(sUpgradeTitles[type.ordinal()]));

			TextView subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textview);
			// The description follows the current level, so the subtitle's level must stay within
			// 0 to 4 to fit each row of sUpgradeDescriptions.
			subtitleTextView.setText(getResources().getString(sUpgradeDescriptions[type.ordinal()][level]));

			return convertView;
		}

		@Override
		public int getSectionHeaderViewTypeCount() {
			// All headers share one layout, so a recycled header from any section can be reused
			// for any other.
			return 1;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.garage_header, null);
			}

			TextView headerTextView = (TextView) convertView.findViewById(R.id.header_textview);

			// Only sections 0 to 2 have titles, matching the three categories added in onCreate;
			// any other section would keep a recycled header's old text.
			switch (section) {
				case 0:
					headerTextView.setText(getResources().getString(R.string.garage_ball_upgrade_title));
					break;
				case 1:
					headerTextView.setText(getResources().getString(R.string.garage_bonus_upgrade_title));
					break;
				case 2:
					headerTextView.setText(getResources().getString(R.string.garage_world_upgrade_title));
					break;
			}
			return convertView;
		}

		@Override
		public Object getSectionHeaderItem(int section) {
			// Headers take their text from the section index alone, so no header item is needed.
			return null;
		}
	}
}

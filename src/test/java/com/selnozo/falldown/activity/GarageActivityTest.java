/*
 * Exercises the garage screen under Robolectric, with every test writing a save through
 * SaveFile.open before building the activity, so the list, coin count and ball image are read from
 * that state. Player and SaveFile hold static state, so the order is always save first, then open,
 * then assertions. The row helper scrolls the list and drains the main looper so the wanted
 * position exists as a laid-out child, and text and imageId read a row's label or the resource a
 * drawable was created from. The tests cover the list's layout and labels, a purchase that charges
 * coins and redraws the row, and the dialog that leads to the shop when coins are short.
 */
package com.selnozo.falldown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.falldown.R;
import com.selnozo.falldown.SaveFile;
import com.selnozo.falldown.nativehelper.Player;

import java.text.NumberFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GarageActivityTest {

    /** List positions: the ball header, then split, ghost, scale, elasticity. */
    private static final int SPLIT_ROW = 1;
    private static final int ELASTICITY_ROW = 4;
    /**
     * The index Player expects for the elasticity upgrade, used for its price and level calls.
     */
    private static final int ELASTICITY = Player.UpgradeType.BALL_ELASTICITY.toCPlusPlus();

    private static GarageActivity open() {
        // setup() drives create, start and resume, so views are inflated and attached before any
        // lookup.
        return Robolectric.buildActivity(GarageActivity.class).setup().get();
    }

    /** The row that the list shows at a position, once scrolled to it and laid out. */
    private static View row(GarageActivity garage, int position) {
        // A ListView holds children only for the positions on screen, so the row must be scrolled
        // in before getChildAt can find it.
        ListView list = (ListView) garage.findViewById(R.id.listview);
        list.setSelection(position);
        // Draining the main looper lets the layout pass that follows setSelection run.
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes count from the first visible position, e.g. position 4 with position 2
        // first on screen is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int imageId(View view, int id) {
        // getCreatedFromResId is the shadow's record of the resource the drawable came from, which
        // lets the test compare it with an R.drawable id.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsThreeSectionsOfRowsWithLevelsAndPrices() throws Exception {
        // BALL_ELASTICITY (the fourth ball row) at level 4.
        SaveFile.open(0, 0, 0, "0 0 0 4 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0", "0");
        GarageActivity garage = open();
        ListView list = (ListView) garage.findViewById(R.id.listview);

        // Headers at 0, 7 and 13 (before 6 ball, 5 bonus and 8 world rows), of their own view type.
        assertEquals(22, list.getAdapter().getCount());
        // Type 1 is the header view and type 0 the upgrade cell, as the loop checks on each header
        // and the row after it.
        assertEquals(2, list.getAdapter().getViewTypeCount());
        int[] headers = { 0, 7, 13 };
        int[] titles = { R.string.garage_ball_upgrade_title, R.string.garage_bonus_upgrade_title, R.string.garage_world_upgrade_title };
        for (int i = 0; i < headers.length; i++) {
            // A null convertView makes the adapter build a fresh view, so rows off screen can be
            // read without scrolling.
            View header = list.getAdapter().getView(headers[i], null, list);
            assertEquals(garage.getString(titles[i]), text(header, R.id.header_textview));
            assertEquals(1, list.getAdapter().getItemViewType(headers[i]));
            assertEquals(0, list.getAdapter().getItemViewType(headers[i] + 1));
        }
        // Position 8 is the first bonus row and 14 the first world row, each directly after its
        // header.
        assertEquals(garage.getString(R.string.garage_bonus_upgrade_ghost_title), text(list.getAdapter().getView(8, null, list), R.id.title_textview));
        assertEquals(garage.getString(R.string.garage_world_upgrade_coins_title), text(list.getAdapter().getView(14, null, list), R.id.title_textview));

        View split = row(garage, SPLIT_ROW);
        assertEquals(garage.getString(R.string.garage_ball_upgrade_split_on_impact_title), text(split, R.id.title_textview));
        assertEquals(garage.getString(R.string.garage_ball_upgrade_split_on_impact_description0), text(split, R.id.subtitle_textview));
        View price = split.findViewById(R.id.buy_button);
        assertEquals(View.VISIBLE, price.getVisibility());
        // The price is the level-0 price with locale grouping, as the screen formats it.
        assertEquals(NumberFormat.getInstance().format(Player.getUpgradePrice(0)), ((TextView) price).getText().toString());
        // With zero coins the buy button is selected; in the purchase test below, with coins left
        // over, it is not.
        assertTrue(price.isSelected());
        // At level 0 the first bar shows plain; after one purchase it shows highlighted.
        assertEquals(R.drawable.garage_upgrade_bar_1, imageId(split, R.id.upgrade_1_imageview));

        View maxed = row(garage, ELASTICITY_ROW);
        // The subtitle's description number follows the level, here 4.
        assertEquals(garage.getString(R.string.garage_ball_upgrade_elasticity_description4), text(maxed, R.id.subtitle_textview));
        assertEquals(View.VISIBLE, maxed.findViewById(R.id.max_textview).getVisibility());
        // At the top level the MAX label shows and the buy button becomes INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, maxed.findViewById(R.id.buy_button).getVisibility());
        assertEquals(R.drawable.garage_upgrade_bar_4_highlighted, imageId(maxed, R.id.upgrade_4_imageview));
        // The ball image sits outside the list, so it is looked up from the decor view; its colour
        // follows the elasticity level (purple at 4, orange at 1).
        assertEquals(R.drawable.garage_ball_purple, imageId(garage.getWindow().getDecorView(), R.id.ball_inner_imageview));
    }

    @Test
    public void buyingAnAffordableUpgradeTakesItsPriceAndRedraws() throws Exception {
        // 100000 coins and all levels at 0, enough for the first elasticity level as the
        // assertions below require.
        SaveFile.open(100000, 0, 0, SaveFile.NO_UPGRADES, "0");
        GarageActivity garage = open();
        // Read before buying, because afterwards getUpgradePrice gives the next level's price, as
        // the check at the end of this test uses.
        int price = Player.getUpgradePrice(ELASTICITY);

        row(garage, ELASTICITY_ROW).findViewById(R.id.buy_button).performClick();

        assertEquals(100000 - price, Player.getCoins());
        assertEquals(1, Player.getUpgradeLevel(ELASTICITY));
        assertEquals(NumberFormat.getInstance().format(100000 - price), text(garage.getWindow().getDecorView(), R.id.coins_textview));
        // The row is fetched again after the click so the assertions see its redrawn state.
        View row = row(garage, ELASTICITY_ROW);
        assertEquals(garage.getString(R.string.garage_ball_upgrade_elasticity_description1), text(row, R.id.subtitle_textview));
        assertEquals(R.drawable.garage_upgrade_bar_1_highlighted, imageId(row, R.id.upgrade_1_imageview));
        assertEquals(NumberFormat.getInstance().format(Player.getUpgradePrice(ELASTICITY)), text(row, R.id.buy_button));
        assertFalse(row.findViewById(R.id.buy_button).isSelected());
        assertEquals(R.drawable.garage_ball_orange, imageId(garage.getWindow().getDecorView(), R.id.ball_inner_imageview));
    }

    @Test
    public void shortOfCoinsADialogOffersTheShop() throws Exception {
        // No coins and no upgrades, so the split upgrade's first level cannot be paid for.
        SaveFile.open(0, 0, 0, SaveFile.NO_UPGRADES, "0");
        GarageActivity garage = open();

        row(garage, SPLIT_ROW).findViewById(R.id.buy_button).performClick();

        // The refused purchase leaves the split level at 0.
        assertEquals(0, Player.getUpgradeLevel(0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the click handler start the shop before the started-activity
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the check after the coins
        // button sees only that button's start.
        assertEquals(ShopActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        garage.findViewById(R.id.coins_button).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

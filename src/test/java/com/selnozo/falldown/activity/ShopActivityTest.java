/*
 * Drives the shop screen against the in-process billing service that Store.install registers;
 * without that call the store setup fails. open loads the save through Player.setUpDatabase before
 * building the activity, so coins and purchases are known when the list is filled. A buy click
 * shows a progress dialog, and only after Store.answerPurchase do the dialog, coins and save
 * change, so each purchase is click then answer. The tests cover failed setup and retry, an unpaid
 * purchase, and paid purchases of a lasting product and a consumed coin pack, checking the
 * service's held purchases afterwards.
 */
package com.selnozo.falldown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.selnozo.falldown.R;
import com.selnozo.falldown.SaveFile;
import com.selnozo.falldown.Store;
import com.selnozo.falldown.nativehelper.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.text.NumberFormat;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private ShopActivity open() {
        // Loads the save into Player before the activity reads it.
        Player.setUpDatabase();
        return Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    private static View row(ShopActivity shop, int position) {
        ListView list = (ListView) shop.findViewById(R.id.listview);
        // A null convertView builds a fresh row, so no scrolling or layout pass is needed.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void withoutTheStoreSetupFailsAndRetryLoadsTheProducts() {
        // No Store.install has run yet, so the billing setup fails.
        ShopActivity shop = open();
        View state = row(shop, 0);
        ListAdapter adapter = ((ListView) shop.findViewById(R.id.listview)).getAdapter();
        // No headers: the state row alone, of the state view's type (1); product cells are 0, headers 2.
        assertEquals(1, adapter.getCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(3, adapter.getViewTypeCount());
        assertEquals(shop.getString(R.string.shop_failed), text(state, R.id.store_state_textview));
        assertEquals(View.VISIBLE, state.findViewById(R.id.retry_button).getVisibility());
        assertEquals(View.INVISIBLE, state.findViewById(R.id.progress_bar).getVisibility());
        // The failure also shows an alert explaining that in-app purchases are unavailable.
        assertEquals(shop.getString(R.string.android_shop_error_no_iap), dialogMessage());

        Store.install();
        // With the service now installed, retry runs the setup again.
        state.findViewById(R.id.retry_button).performClick();
        // Until the main looper runs, the state row shows loading, hides retry and shows the
        // progress bar.
        assertEquals(shop.getString(R.string.shop_loading), text(state, R.id.store_state_textview));
        assertEquals(View.INVISIBLE, state.findViewById(R.id.retry_button).getVisibility());
        assertEquals(View.VISIBLE, state.findViewById(R.id.progress_bar).getVisibility());

        // Draining the looper lets the product loading finish.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            View v = row(shop, i);
            // Positions 0 and 3 are headers with only a title; the rest are product cells read as
            // title, subtitle and price.
            rows.append(i == 0 || i == 3 ? text(v, R.id.header_textview) + "\n" : text(v, R.id.title_textview)
                    + "|" + text(v, R.id.subtitle_textview) + "|" + text(v, R.id.buy_button) + "\n");
        }
        // Titles, descriptions and prices come from the product details the installed service
        // returns; pack amounts use locale grouping.
        assertEquals(shop.getString(R.string.shop_coin_upgrade_title) + "\n"
                + "Coins doubler|Doubles the coins picked up|$1.99\n"
                + "Coins unlocker|Coins in the game at all times|$2.99\n"
                + shop.getString(R.string.shop_coin_pack_title) + "\n"
                + "Bag of coins|19,000 coins|$0.99\n"
                + "Pile of coins|68,000 coins|$2.99\n"
                + "Chest of coins|268,400 coins|$9.99\n"
                + "Vault of coins|1,208,600 coins|$39.99\n", rows.toString());
        // 8 rows: two headers, two coin upgrades and four coin packs.
        assertEquals(8, adapter.getCount());
        assertEquals(2, adapter.getItemViewType(3));
        assertEquals(0, adapter.getItemViewType(4));
    }

    @Test
    public void anUnpaidPurchaseShowsTheErrorAndChangesNoCoins() {
        // Installed before open, so the setup succeeds and the list holds products.
        StoreBillingService store = Store.install();
        ShopActivity shop = open();
        int coins = Player.getCoins();

        // Position 5 is the second coin pack, the 68,000-coin pile.
        row(shop, 5).findViewById(R.id.buy_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // The service is unpaid, so its purchase screen comes back cancelled; the progress dialog
        // closes and the item error shows.
        Store.answerPurchase(shop, store);
        assertFalse(progress.isShowing());
        assertEquals(shop.getString(R.string.android_shop_error_item), dialogMessage());
        assertEquals(coins, Player.getCoins());
    }

    @Test
    public void paidPurchasesRecordTheDoublerAndCreditAConsumedPack() throws Exception {
        StoreBillingService store = Store.install();
        // Paid, so the purchase screen returns OK with the purchase data.
        store.setPaid(true);
        ShopActivity shop = open();
        // Ads start enabled because the save holds no purchase.
        assertTrue(Player.adsEnabled());

        // Position 1 is the coins doubler.
        row(shop, 1).findViewById(R.id.buy_button).performClick();
        Store.answerPurchase(shop, store);
        // Draining the looper runs the work the purchase result posts to it.
        shadowOf(Looper.getMainLooper()).idle();
        // The surrounding newlines make the match a whole line of the save.
        assertTrue(new String(Files.readAllBytes(SaveFile.file().toPath())).contains("\ndoubler 1\n"));
        assertFalse(Player.adsEnabled());
        // An owned doubler shows the equipped label in place of the buy button.
        assertEquals(View.VISIBLE, row(shop, 1).findViewById(R.id.equiped_textview).getVisibility());
        assertEquals(View.INVISIBLE, row(shop, 1).findViewById(R.id.buy_button).getVisibility());

        int coins = Player.getCoins();
        row(shop, 5).findViewById(R.id.buy_button).performClick();
        Store.answerPurchase(shop, store);
        // The pack's 68,000 coins are added to the balance, e.g. 0 becomes 68,000, and the header
        // label shows the same sum.
        assertEquals(coins + 68000, Player.getCoins());
        assertEquals(NumberFormat.getInstance().format(coins + 68000), text(shop.getWindow().getDecorView(), R.id.coin_number_textview));
        // Consumed: the store holds the doubler alone.
        assertEquals("[v3_coins_doubler]", store.getPurchases(3, shop.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").toString());
    }
}

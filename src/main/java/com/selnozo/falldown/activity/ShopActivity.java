/*
 * Coin shop screen that queries in-app billing for a fixed list of product SKUs, shows them in a
 * sectioned list and runs a purchase flow for the row that is tapped. refreshData runs on every
 * resume: it shows the coin total and restarts billing setup. onIabSetupFinished turns
 * mProductSKUs into a single inventory query, and onQueryInventoryFinished stores the result and
 * sets mStoreStateView to null, which switches the adapter from the loading or failure view to
 * product rows. buy starts a purchase through the shared IabHelper, whose result returns through
 * onActivityResult. Upgrades are recorded at once, while coin packs are consumed first and
 * credited in the consume callback.
 */
package com.selnozo.falldown.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnozo.falldown.Falldown;
import com.selnozo.falldown.R;
import com.selnozo.falldown.helper.ADLog;
import com.selnozo.falldown.helper.IabHelper;
import com.selnozo.falldown.helper.IabResult;
import com.selnozo.falldown.helper.Inventory;
import com.selnozo.falldown.helper.Purchase;
import com.selnozo.falldown.helper.SkuDetails;
import com.selnozo.falldown.nativehelper.Player;
import com.selnozo.library.listview.SectionAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Shop Activity, listing the shop items and giving access to the actual shop, so you can buy coins.
 * <p/>
 * Implements an AdapterView containing two sections:
 * <ul>
 * <li>
 * - the coin upgrades (coins doubler, coins unlocker),
 * </li>
 * <li>
 * - the coin packs.
 * </li>
 * </ul>
 * While the store is loading or has failed, a state view is shown instead.
 */
public class ShopActivity extends Activity implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {

    /**
     * SKUs grouped by list section: index 0 holds the two upgrades and index 1 the four coin
     * packs. The adapter's section and row indexes map straight onto this array, and buy matches
     * purchases against fixed positions in it.
     */
    private String[][] mProductSKUs;

    /**
     * Set only after a successful inventory query; getRowView reads titles, prices and ownership
     * from it, which is why product rows appear only after the query succeeds.
     */
    private Inventory mInventory;
    private SectionAdapter mAdapter;

    private TextView mCoinNumberTextView;

    private ListView mListView;

    /**
     * While non-null, this loading or failure view is the only row in the list; it is set to null
     * once the inventory loads, which switches the adapter to product rows.
     */
    private View mStoreStateView;
    private TextView mStoreStateTextView;
    private Button mRetryButton;
    private ProgressBar mProgressBar;

    /**
     * Non-null while a purchase is in progress; buy ignores taps until the purchase callback
     * dismisses the dialog and clears the field.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity);

        mProductSKUs = new String[][]{{"v3_coins_doubler", "v3_coins_unlocker"}, {
                "v3_coinpack_1",
                "v3_coinpack_2",
                "v3_coinpack_3",
                "v3_coinpack_4",}};

        mCoinNumberTextView = (TextView) findViewById(R.id.coin_number_textview);

        mListView = (ListView) findViewById(R.id.listview);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStoreStateView = inflater.inflate(R.layout.shop_state_view, null);

        mStoreStateTextView = (TextView) mStoreStateView.findViewById(R.id.store_state_textview);
        mRetryButton = (Button) mStoreStateView.findViewById(R.id.retry_button);
        mProgressBar = (ProgressBar) mStoreStateView.findViewById(R.id.progress_bar);
        // Retry repeats the same setup path as a resume: loading state, then billing setup.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshInAppPurchases(v);
            }
        });

        TextView title = (TextView) findViewById(R.id.stock_textview);
        title.setText(title.getText().toString().toUpperCase());

        mAdapter = new LocalSectionAdapter();

        mListView.setAdapter(mAdapter);

        // setOverScrollMode exists only from API 9, so the call sits in a TargetApi method and is
        // guarded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            disableOverScroll();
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

        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared IabHelper that refreshInAppPurchases started with this activity as its
        // listener.
        IabHelper.getInstance().stop();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void disableOverScroll() {
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    /*
     * Refresh in-app purchases deals
     */

    public void refreshInAppPurchases(View v) {

        // Puts the state view back into its loading look before setup starts; IabHelper reports
        // the outcome to onIabSetupFinished on this activity.
        mStoreStateTextView.setText(R.string.shop_loading);

        mRetryButton.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        IabHelper iabHelper = IabHelper.getInstance();
        iabHelper.start(this);
    }

    /**
     * Runs on every resume and again after each upgrade or coin pack is credited, so both the coin
     * count and the store query are redone.
     */
    public void refreshData() {
        mCoinNumberTextView.setText(NumberFormat.getInstance().format(Player.getCoins()));

        refreshInAppPurchases(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ADLog.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!(IabHelper.getInstance().handleActivityResult(requestCode, resultCode, data))) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            ADLog.d("onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {

            // Section order is kept when the SKU groups are flattened into one query, so 2
            // upgrades and 4 packs give a list of 6 SKUs.
            ArrayList<String> skuList = new ArrayList<String>();
            for (int i = 0; i < mProductSKUs.length; i++) {
                String[] sectionSKUs = mProductSKUs[i];
                for (int j = 0; j < sectionSKUs.length; j++) {
                    skuList.add(sectionSKUs[j]);
                }
            }

            IabHelper iabHelper = IabHelper.getInstance();
            // The query result comes back to onQueryInventoryFinished.
            iabHelper.getInventory(this, skuList);
        } else {

            // Setup failed: the state view offers a retry in place of the spinner, and an alert
            // explains that in-app purchases are unavailable.
            mStoreStateTextView.setText(R.string.shop_failed);

            mRetryButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.android_shop_error_no_iap).setTitle(R.string.shop_error_alert_title);
            builder.setNegativeButton(R.string.shop_alert_ok, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isSuccess()) {
            mInventory = inv;

            // Setting the state view to null switches every adapter method to product rows, and
            // notifyDataSetChanged makes the list rebuild with them.
            mStoreStateView = null;
            mAdapter.notifyDataSetChanged();

            ADLog.d(mInventory.mSkuMap.toString());

        } else {

            // Query failed: the state view stays in place with a retry button, and an alert is
            // shown.
            mStoreStateTextView.setText(R.string.shop_failed);

            mRetryButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.shop_error_alert_description).setTitle(R.string.shop_error_alert_title);
            builder.setNegativeButton(R.string.shop_alert_ok, null);

            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    public void buy(View v) {

        // Ignores further taps while a purchase dialog is open, so only one purchase flow runs at
        // a time.
        if (mProgressDialog == null) {

            // The SKU comes from the tag that getRowView puts on the buy button.
            final String sku = (String) v.getTag();
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while the purchase flow is running.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {

                    ADLog.d("Purchase finished: " + result + ", purchase: " + purchase);

                    if (result.isFailure()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;

                        ADLog.e("Purchase failed: " + result);

                        // Alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);
                        builder.setMessage(R.string.android_shop_error_item).setTitle(R.string.shop_error_alert_title);
                        builder.setNegativeButton(R.string.shop_alert_ok, null);

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        return;
                    }

                    ADLog.d("Purchase successful.");

                    mProgressDialog.dismiss();
                    mProgressDialog = null;

                    // Upgrades are matched by their position in mProductSKUs[0] and recorded at
                    // once, without a consume step.
                    if (sku.equals(mProductSKUs[0][0])) {

                        // Google Analytics tracking for coins upgrade
                        EasyTracker.getInstance(ShopActivity.this).send(MapBuilder.createEvent("Garage",
                                "coin_upgrade", null, null).build());

                        Player.buyCoinsDoubler();
                        Player.buyProduct(sku, 0);

                        refreshData();

                    } else if (sku.equals(mProductSKUs[0][1])) {

                        // Google Analytics tracking for coins upgrade
                        EasyTracker.getInstance(ShopActivity.this).send(MapBuilder.createEvent("Garage",
                                "coin_upgrade", null, null).build());

                        Player.buyCoinsUnlocker();
                        Player.buyProduct(sku, 0);

                        refreshData();

                    } else {

                        // Google Analytics tracking for coin packs
                        EasyTracker.getInstance(ShopActivity.this).send(MapBuilder.createEvent("Garage",
                                "coin_pack", null, null).build());


                        // Coin packs are consumed so they can be bought again; the coins are
                        // credited in the consume callback, with an amount chosen by the pack's
                        // position in mProductSKUs[1].
                        IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, IabResult result) {

                                if (sku.equals(mProductSKUs[1][0])) {
                                    Player.buyProduct(sku, 19000);
                                } else if (sku.equals(mProductSKUs[1][1])) {
                                    Player.buyProduct(sku, 68000);
                                } else if (sku.equals(mProductSKUs[1][2])) {
                                    Player.buyProduct(sku, 268400);
                                } else if (sku.equals(mProductSKUs[1][3])) {
                                    Player.buyProduct(sku, 1208600);
                                }

                                refreshData();
                            }
                        };
                        IabHelper.getInstance().consumeAsync(purchase, consumeFinishedListener);
                    }
                }
            };

            // Falldown.RC_REQUEST tags the request so onActivityResult can hand the result back to
            // the helper, which then calls the listener above.
            IabHelper.getInstance().launchPurchaseFlow(this, sku, Falldown.RC_REQUEST, purchaseFinishedListener, "");
        }
    }

    /**
     * Adapter that builds the shop list from mStoreStateView, mInventory and mProductSKUs. It
     * shows a single state row until the inventory loads, then one row per SKU under section
     * headers.
     */
    class LocalSectionAdapter extends SectionAdapter {

        @Override
        public int getRowViewTypeCount() {
            return 2;
        }

        @Override
        public int getRowItemViewType(int section, int row) {
            // The state view has its own view type, so the list never passes it as convertView for
            // a product cell, or a product cell in place of it.
            if (mStoreStateView != null && section != 2) {
                return 1;
            }
            return 0;
        }

        @Override
        public int numberOfSections() {
            return 2;
        }

        @Override
        public int numberOfRows(int section) {
            // While loading or after a failure, section 0 has one row for the state view and
            // section 1 has none. Once loaded, each section has one row per SKU in its array,
            // which gives 2 and 4 rows.
            if (mStoreStateView != null && section != 2) {
                return section == 0 ? 1 : 0;
            }

            return section != 2 ? mProductSKUs[section].length : 2;
        }


        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {

            // Returns the one shared state view as is, without recycling.
            if (mStoreStateView != null && section == 0) {
                return mStoreStateView;
            }

            View view = convertView;

            // New cells get their buy listener only once; a recycled cell keeps the listener it
            // already has, and buy reads the SKU from the button's current tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.shop_cell, null);

                final Button b = (Button) view.findViewById(R.id.buy_button);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buy(b);
                    }
                });
            }

            // Counts rows across sections so the background keeps alternating through the whole
            // list: section 1 row 0, after 2 upgrade rows, becomes global row 2 and gets the even
            // background.
            int globalRow = row;
            for (int counter = 0; counter < section; counter++) {
                globalRow += numberOfRows(counter);
            }

            if (globalRow % 2 == 0) {
                view.setBackgroundResource(R.drawable.cell_even_background);
            } else {
                view.setBackgroundResource(R.drawable.cell_odd_background);
            }

            TextView title = (TextView) view.findViewById(R.id.title_textview);
            TextView description = (TextView) view.findViewById(R.id.subtitle_textview);
            TextView equipped = (TextView) view.findViewById(R.id.equiped_textview);
            Button buyButton = (Button) view.findViewById(R.id.buy_button);

            ImageView imageView = (ImageView) view.findViewById(R.id.upgrade_imageview);

            if (section == 0) {

                if (row == 0) {
                    imageView.setImageResource(R.drawable.shop_coins_doubler);
                } else {
                    imageView.setImageResource(R.drawable.shop_coins_unlocker);
                }
            } else if (section == 1) {
                switch (row) {
                    case 0:
                        imageView.setImageResource(R.drawable.shop_coins_0);
                        break;
                    case 1:
                        imageView.setImageResource(R.drawable.shop_coins_1);
                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.shop_coins_2);
                        break;
                    case 3:
                        imageView.setImageResource(R.drawable.shop_coins_3);
                        break;
                }
            } else {
                imageView.setImageResource(R.drawable.shop_coins_free);
            }

            if (section != 2) {
                // Title, description and price come from the billing inventory for this row's SKU.
                SkuDetails skuDetails = mInventory.getSkuDetails((String) getRowItem(section, row));

                title.setText(skuDetails.getTitle());
                description.setText(skuDetails.getDescription());

                // An upgrade that is already owned shows the equipped label instead of a buy
                // button; coin packs always show their price because they are consumed after
                // purchase.
                if (section == 0 && mInventory.hasPurchase((String) getRowItem(section, row))) {
                    equipped.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.INVISIBLE);
                } else {
                    equipped.setVisibility(View.INVISIBLE);
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setText(skuDetails.getPrice());
                    // The tag carries the SKU that buy reads when the button is tapped.
                    buyButton.setTag(getRowItem(section, row));
                }

                buyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);

                view.forceLayout();
            }

            return view;
        }

        @Override
        public Object getRowItem(int section, int row) {
            // Returns null while the state view is shown, because no SKU belongs to that row.
            if (mStoreStateView != null || section == 2) {
                return null;
            }

            return mProductSKUs[section][row];
        }

        @Override
        public boolean hasSectionHeaderView(int section) {

            // Section headers are hidden while the state view is shown, so the loading or failure
            // row stands alone.
            if (mStoreStateView == null || section == 2) {
                return true;
            }

            return false;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // Reuses the garage header layout; the title text is chosen by section index.
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.garage_header, null);
            }

            TextView title = (TextView) view.findViewById(R.id.header_textview);

            switch (section) {
                case 0:
                    title.setText(getResources().getString(R.string.shop_coin_upgrade_title));
                    break;
                case 1:
                    title.setText(getResources().getString(R.string.shop_coin_pack_title));
                    break;
                case 2:
                    title.setText(getResources().getString(R.string.shop_free_coin_title));
                    break;
            }

            return view;
        }

        @Override
        public Object getSectionHeaderItem(int section) {
            return null;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            return 1;
        }

    }
}

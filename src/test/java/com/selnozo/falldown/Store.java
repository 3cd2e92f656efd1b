package com.selnozo.falldown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Installs the store's billing stand-in in Robolectric with the shop's six products, as a device
 * has the store installed, and answers its purchase screen.
 */
public class Store {

    public static StoreBillingService install() {
        Application app = RuntimeEnvironment.getApplication();
        StoreBillingService store = new StoreBillingService(app);
        // Each product gets an id, title, description and a display price string.
        store.addProduct("v3_coins_doubler", "Coins doubler", "Doubles the coins picked up", "$1.99");
        store.addProduct("v3_coins_unlocker", "Coins unlocker", "Coins in the game at all times", "$2.99");
        store.addProduct("v3_coinpack_1", "Bag of coins", "19,000 coins", "$0.99");
        store.addProduct("v3_coinpack_2", "Pile of coins", "68,000 coins", "$2.99");
        store.addProduct("v3_coinpack_3", "Chest of coins", "268,400 coins", "$9.99");
        store.addProduct("v3_coinpack_4", "Vault of coins", "1,208,600 coins", "$39.99");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    /**
     * The store's purchase screen answers the buy intent that the activity started last.
     */
    public static void answerPurchase(Activity activity, StoreBillingService store) {
        // The buy intent that launchPurchaseFlow() started for a result.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        Instrumentation.ActivityResult answer = store.answerBuyIntent(screen.intent);
        shadowOf(activity).receiveResult(screen.intent, answer.getResultCode(), answer.getResultData());
    }
}

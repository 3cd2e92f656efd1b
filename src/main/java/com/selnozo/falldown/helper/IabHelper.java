/*
 * Runs the in-app billing v3 exchange with the store's billing service through one shared
 * instance. start() binds the service and reports to its listener once isBillingSupported has
 * answered. getInventory(), launchPurchaseFlow() and consumeAsync() all call the service held in
 * mService, so they need that setup to have finished: mService is null before the connection and
 * after stop() or a disconnect. A purchase takes two steps. launchPurchaseFlow() stores the
 * request code and listener and starts the buy intent, and handleActivityResult() later matches
 * the activity result against them. Each outcome reaches its listener as an IabResult, with remote
 * and JSON errors turned into IABHELPER_ERROR rather than thrown.
 */
package com.selnozo.falldown.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.selnozo.falldown.Falldown;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing helper: binds the store's billing service and runs the in-app billing v3 calls
 * (billing supported, product details, purchases owned, buy intent, consume) for the shop.
 * <p/>
 * The service calls run on the calling thread, the main thread, as do the listeners: the setup
 * listener from onServiceConnected(), the purchase listener from handleActivityResult(), the
 * others before getInventory() and consumeAsync() return.
 */
public class IabHelper {

    /**
     * Response codes from the service. Any other code the service returns is passed through to
     * IabResult unchanged and counts as a failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * The helper's own code, for a call that got no answer from the service.
     */
    public static final int IABHELPER_ERROR = -1000;

    /**
     * Passed as the API version on every service call here.
     */
    private static final int API_VERSION = 3;
    /**
     * Every call asks about in-app products only; no other item type is queried.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Keys of the Bundles that the service returns and of the intent data the purchase screen
     * returns.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Created lazily by getInstance(), so all callers share one binding, one request code and one
     * pending purchase listener.
     */
    private static IabHelper sInstance;

    private Context mContext;
    private ServiceConnection mServiceConn;
    /**
     * Non-null only between onServiceConnected() and the next stop() or onServiceDisconnected().
     */
    private IInAppBillingService mService;

    private int mRequestCode;
    /**
     * Non-null only while a started buy intent awaits its result. handleActivityResult() uses this
     * to tell the purchase flow's result from others.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public static IabHelper getInstance() {
        if (sInstance == null) {
            sInstance = new IabHelper();
        }
        return sInstance;
    }

    /**
     * Binds the billing service and asks whether it supports in-app products. A start while bound
     * unbinds first and binds again, so every start is a whole new setup.
     */
    public void start(final OnIabSetupFinishedListener listener) {
        // Unbinds any earlier connection before mServiceConn is replaced. Without this step, the
        // old connection would stay bound with no reference left to unbind it.
        stop();

        // The application context is used for binding, so the binding is not tied to any one
        // activity.
        mContext = Falldown.getAppContext();
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service"));
                    return;
                }
                IabResult result;
                try {
                    // The answer is the response code itself, not a Bundle. 0 makes the setup
                    // result a success, and any other code makes isFailure() true.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, "Billing supported");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_ERROR, "Billing supported: " + e);
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // If the system reconnects later, onServiceConnected() runs again and calls the
                // setup listener a second time.
                mService = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Names the store's package explicitly, because Android does not bind services from
        // implicit intents.
        intent.setPackage("com.android.vending");
        // When binding fails, the listener is called at once and onServiceConnected() never runs.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not bound"));
        }
    }

    public void stop() {
        // mContext was set together with mServiceConn in start(), so it is non-null here. Repeated
        // calls do nothing after the first.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
    }

    /**
     * Queries the purchases owned, then the details of the given products.
     */
    public void getInventory(QueryInventoryFinishedListener listener, List<String> skus) {
        // Passed to the listener even on failure, possibly with only the entries read before the
        // error.
        Inventory inv = new Inventory();
        IabResult result;
        try {
            String packageName = mContext.getPackageName();
            Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            // Details are queried only after the owned purchases succeed, and the result carries
            // the last response. Example: purchases answer 0 and details answer 6, so the result
            // is 6, with purchases filled and no details.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                for (String data : owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST)) {
                    Purchase purchase = new Purchase(data);
                    // Keyed by product id; for a duplicate id, the later entry replaces the
                    // earlier one.
                    inv.mPurchaseMap.put(purchase.mSku, purchase);
                }

                Bundle query = new Bundle();
                // Copied into an ArrayList because putStringArrayList takes only that type.
                query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(skus));
                Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                response = details.getInt(RESPONSE_CODE);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    for (String json : details.getStringArrayList(DETAILS_LIST)) {
                        SkuDetails sku = new SkuDetails(json);
                        inv.mSkuMap.put(sku.mSku, sku);
                    }
                }
            }
            result = new IabResult(response, "Inventory query");
        } catch (RemoteException | JSONException e) {
            result = new IabResult(IABHELPER_ERROR, "Inventory query: " + e);
        }
        listener.onQueryInventoryFinished(result, inv);
    }

    /**
     * Asks the service for the buy intent and starts it; its answer comes back through the
     * activity's onActivityResult() to handleActivityResult(), which calls the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        IabResult result;
        try {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = buy.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buy.getParcelable(BUY_INTENT);
                // Stored only when the intent is about to start, so handleActivityResult() ignores
                // results of any flow that failed before this point.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Buy intent for " + sku);
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_ERROR, "Buy intent for " + sku + ": " + e);
        } catch (IntentSender.SendIntentException e) {
            // The intent never started, so no later activity result may be taken for this
            // listener. The listener is called below with the failure instead.
            mPurchaseListener = null;
            result = new IabResult(IABHELPER_ERROR, "Buy intent for " + sku + ": " + e);
        }
        // Every failure path reports a null purchase.
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Hands the answer of the store's purchase screen to the purchase listener. Returns false for
     * a result that is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no flow pending, are left to the caller. A
        // second result for the same flow is also refused, because the listener is cleared below.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a listener that starts a new purchase sets its own
        // listener without it being wiped.
        mPurchaseListener = null;

        // Missing data counts as error 6, while data without a RESPONSE_CODE extra counts as 0.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // Example: the user backs out, so resultCode is RESULT_CANCELED and response is 0,
            // which is reported as 1. A nonzero store code is reported as it came.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                response = BILLING_RESPONSE_RESULT_USER_CANCELED;
            }
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not made"), null);
            return true;
        }

        Purchase purchase;
        try {
            purchase = new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Purchase data: " + e), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase made"), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result;
        try {
            // The purchase token is what the service consumes.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
            result = new IabResult(response, "Consume " + purchase.mSku);
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_ERROR, "Consume " + purchase.mSku + ": " + e);
        }
        listener.onConsumeFinished(purchase, result);
    }
}

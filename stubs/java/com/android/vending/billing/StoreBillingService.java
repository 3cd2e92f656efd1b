/*
 * Stand-in for Google Play's in-app billing service (version 3), the store's service that is not
 * rebuilt here. It answers from the products it is given (id, title, description, price) and the
 * purchases it holds. It answers unpaid: its purchase screen comes back cancelled by the buyer
 * unless a test's own call has set it paid (setPaid(true)). It signs nothing: signatures are "".
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub {

    private static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context mContext;
    /** Product id -> its details as the store gives them (JSON). */
    private final Map<String, String> mProducts = new LinkedHashMap<String, String>();
    /** Product id -> the purchase held (JSON). */
    private final Map<String, String> mPurchases = new LinkedHashMap<String, String>();
    /** Purchase token -> the product id of the purchase held. */
    private final Map<String, String> mTokens = new LinkedHashMap<String, String>();
    private boolean mPaid;
    private int mOrders;

    public StoreBillingService(Context context) {
        mContext = context;
    }

    public void addProduct(String id, String title, String description, String price) {
        try {
            mProducts.put(id, new JSONObject().put("productId", id).put("type", "inapp").put("price", price)
                    .put("title", title).put("description", description).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mProducts.containsKey(id)) {
                details.add(mProducts.get(id));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!mProducts.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4);
        } else if (mPurchases.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 7);
        } else {
            Intent screen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
                    .putExtra("packageName", packageName).putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    /**
     * The answer of the store's purchase screen started from a buy intent: cancelled by the buyer
     * while unpaid; once paid, the purchase is recorded and handed back.
     */
    public Instrumentation.ActivityResult answerBuyIntent(Intent screen) {
        Intent data = new Intent();
        if (!mPaid) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String sku = screen.getStringExtra("sku");
        mOrders++;
        String purchase;
        try {
            purchase = new JSONObject().put("orderId", "order." + mOrders)
                    .put("packageName", screen.getStringExtra("packageName")).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", screen.getStringExtra("developerPayload"))
                    .put("purchaseToken", "token." + mOrders).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mPurchases.put(sku, purchase);
        mTokens.put("token." + mOrders, sku);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase);
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < mPurchases.size(); i++) {
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mPurchases.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mPurchases.values()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = mTokens.remove(purchaseToken);
        if (sku == null) {
            return 8;
        }
        mPurchases.remove(sku);
        return 0;
    }
}

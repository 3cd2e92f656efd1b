package com.selnozo.falldown.helper;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
    private static IabHelper sInstance = new IabHelper();
    public static IabHelper getInstance() { return sInstance; }
    public void start(OnIabSetupFinishedListener listener) { }
    public void stop() { }
    public void getInventory(QueryInventoryFinishedListener listener, List<String> skus) { }
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) { }
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) { }
}

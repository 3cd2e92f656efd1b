package com.selnozo.falldown.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the purchases owned, as one inventory query found them.
 */
public class Inventory {

    public Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}

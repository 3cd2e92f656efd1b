/*
 * Parses one entry of the service's DETAILS_LIST into product id, title, description and price,
 * keeping the raw JSON for toString(). optString gives an empty string for a missing key, so the
 * getters never return null. Only malformed JSON throws, and getInventory() reports that as
 * IABHELPER_ERROR.
 */
package com.selnozo.falldown.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store's billing service lists them (JSON of DETAILS_LIST).
 */
public class SkuDetails {

    String mSku;
    private String mTitle;
    private String mDescription;
    private String mPrice;
    private String mJson;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
        mJson = json;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}

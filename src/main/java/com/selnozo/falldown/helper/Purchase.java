package com.selnozo.falldown.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's billing service hands it over (JSON of INAPP_PURCHASE_DATA).
 */
public class Purchase {

    String mSku;
    String mToken;
    private String mJson;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mJson = json;
    }

    @Override
    public String toString() {
        return "Purchase:" + mJson;
    }
}

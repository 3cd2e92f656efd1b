/*
 * Stand-in for Google Analytics' MapBuilder (Google Analytics SDK for Android v3), which is not
 * rebuilt here: it builds the hit's parameters as a plain map for the EasyTracker stand-in, which
 * sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mParams = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        // This stub keys hits with plain names such as "hitType" and "category", unlike the real
        // SDK, whose MapBuilder uses parameter codes such as "&t" and "&ec".
        return new MapBuilder().set("hitType", "event").set("category", category).set("action", action)
                .set("label", label).set("value", value);
    }

    public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
            Double tax, Double shipping, String currencyCode) {
        return new MapBuilder().set("hitType", "transaction").set("transactionId", transactionId)
                .set("affiliation", affiliation).set("revenue", revenue).set("tax", tax)
                .set("shipping", shipping).set("currencyCode", currencyCode);
    }

    public static MapBuilder createItem(String transactionId, String name, String sku, String category,
            Double price, Long quantity, String currencyCode) {
        return new MapBuilder().set("hitType", "item").set("transactionId", transactionId).set("name", name)
                .set("sku", sku).set("category", category).set("price", price).set("quantity", quantity)
                .set("currencyCode", currencyCode);
    }

    private MapBuilder set(String key, Object value) {
        if (value != null) {
            mParams.put(key, String.valueOf(value));
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mParams);
    }
}

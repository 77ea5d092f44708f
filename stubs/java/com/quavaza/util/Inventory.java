package com.quavaza.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play billing helper's Inventory: the products owned.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(Iterable<String> ownedSkus) {
        for (String sku : ownedSkus) {
            purchases.put(sku, new Purchase(sku));
        }
    }

    /** The purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

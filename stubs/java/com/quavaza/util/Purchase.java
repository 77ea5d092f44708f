/*
 * Holds only the SKU, none of the billing helper's other purchase details.
 */
package com.quavaza.util;

/**
 * Stand-in for the Google Play billing helper's Purchase: an owned product.
 */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

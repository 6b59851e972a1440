/*
 * Stand-in for Google Play Billing (see BillingClient.java): a product's store listing. The store's
 * titles and prices can't be had here, so the listing names the product by its id and gives no
 * price.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }

    public String getPrice() {
        return "-";
    }
}

/*
 * Stand-in for Google Play's in-app billing purchase (see IabHelper): the SKU bought.
 */
package com.galleto.hearthstonebestdecks.util;

public class Purchase {
    private final String mSku;

    /**
     * Keeps only the SKU, whereas the real class parses the store's purchase JSON and signature.
     */
    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}

/*
 * Stand-in for Google Play's in-app billing inventory (see IabHelper): the SKUs owned.
 */
package com.galleto.hearthstonebestdecks.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> mOwnedSkus;

    Inventory(Set<String> ownedSkus) {
        mOwnedSkus = new HashSet<>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return mOwnedSkus.contains(sku);
    }
}

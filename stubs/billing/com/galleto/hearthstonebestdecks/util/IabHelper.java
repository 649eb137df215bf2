/*
 * Stand-in for Google Play's in-app billing helper, which can't be had here. It talks to no
 * store: setup succeeds, the inventory owns nothing and a purchase fails, as for a user who has
 * not paid. Only a test's own call to setAnswersPaid(true) makes purchases succeed; what is then
 * bought is owned by the inventory. Listeners are called at once, on the caller's thread.
 */
package com.galleto.hearthstonebestdecks.util;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private static boolean sAnswersPaid;
    private static final Set<String> sOwnedSkus = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Both arguments are ignored here, whereas Google Play's IabHelper keeps the context and
     * checks purchase signatures against the key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: whether purchases succeed. false also empties the inventory again. */
    public static void setAnswersPaid(boolean answersPaid) {
        sAnswersPaid = answersPaid;
        if (!answersPaid) {
            sOwnedSkus.clear();
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(sOwnedSkus));
    }

    /**
     * No setup check is made here, whereas the real helper throws IllegalStateException when setup
     * has not finished.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!sAnswersPaid) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "Item not bought: no store here"), null);
            return;
        }
        sOwnedSkus.add(sku);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
    }
}

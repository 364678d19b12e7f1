package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Google Play in-app billing helper; there is no store here. Setup succeeds and,
 * like the real helper's service connection, answers later on the main thread. The inventory owns
 * nothing and every purchase flow ends unpaid, except for a product that a test's own call to
 * addPurchase marked as paid.
 */
public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(boolean success);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(boolean success, List<String> ownedProducts);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean success, String productId);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> paid = new HashSet<String>();

    public IabHelper(Context context) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(true);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final List<String> owned = new ArrayList<String>(paid);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(true, owned);
            }
        });
    }

    /** No store screen opens; the flow ends at once, unpaid unless a test paid for the product. */
    public void launchPurchaseFlow(Activity activity, String productId, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(paid.contains(productId), productId);
    }

    /** The stand-in starts no store activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** For tests only: the store treats productId as paid from now on. */
    public void addPurchase(String productId) {
        paid.add(productId);
    }
}

// Stand-in for the maker's in-app billing: a client that reaches no store. The store owns nothing
// unless a test's own call adds a purchase, so the app stays unpaid.
package com.zenlavex.library;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class IAP {

    public static BillingClient mBillingClient;
    public static final Set<String> ownedProducts = new HashSet<>();
    private static final Set<String> storePurchases = new HashSet<>();

    public static void init(Activity activity) {
        mBillingClient = new BillingClient();
        refreshInventory();
    }

    public static void refreshInventory() {
        if (mBillingClient.isReady()) {
            ownedProducts.clear();
            ownedProducts.addAll(storePurchases);
        }
    }

    public static void addStorePurchaseForTest(String productId) { storePurchases.add(productId); }

    public static class BillingClient {

        private boolean ready = true;

        public boolean isReady() { return ready; }

        public void endConnection() { ready = false; }
    }
}

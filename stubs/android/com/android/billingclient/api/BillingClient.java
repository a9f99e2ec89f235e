/*
 * Stand-in for Google Play Billing 3's BillingClient (the library is not served here). It plays a
 * store that answers unpaid: it connects, owns nothing, and a launched purchase ends
 * USER_CANCELED, unless a test's own call to grantNextPurchase() lets the next launched purchase
 * through. A granted purchase is held, unacknowledged, until it is consumed (in-app) or
 * acknowledged (subscription). Every answer comes on the main looper, as the real one's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    /** What the store holds for this device's account. */
    private static final List<Purchase> OWNED = Collections.synchronizedList(new ArrayList<Purchase>());
    private static boolean grantNext;
    private static int orderCount;

    /** Test-only: the next launched purchase is paid instead of cancelled. */
    public static void grantNextPurchase() {
        grantNext = true;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Fixed answer: OK for SUBSCRIPTIONS, DEVELOPER_ERROR otherwise; the library asks the Play
     * service instead.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.DEVELOPER_ERROR, feature);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            // A null list with no response code; the library's result carries
            // SERVICE_DISCONNECTED.
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> list = new ArrayList<Purchase>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED) {
                if (purchase.type.equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        // Each non-empty id becomes a SkuDetails without asking a store, and readiness is not
        // checked; the library returns only products the store knows, with prices.
        for (String sku : params.skus) {
            if (sku != null && sku.length() > 0) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        final List<Purchase> bought = new ArrayList<Purchase>();
        final BillingResult result;
        if (grantNext) {
            grantNext = false;
            bought.add(newPurchase(params));
            OWNED.addAll(bought);
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        // When not connected, find gives null, so this and acknowledgePurchase answer
        // ITEM_NOT_OWNED, where the library answers SERVICE_DISCONNECTED.
        final Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            OWNED.remove(purchase);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(owned(purchase), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        final Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(owned(purchase));
            }
        });
    }

    private static BillingResult owned(Purchase purchase) {
        return purchase == null ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned")
                : new BillingResult(BillingResponseCode.OK, "");
    }

    private Purchase find(String token) {
        if (!ready) {
            return null;
        }
        synchronized (OWNED) {
            for (Purchase purchase : OWNED) {
                if (purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private Purchase newPurchase(BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + (++orderCount));
            json.put("packageName", context.getPackageName());
            json.put("productId", params.getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", params.obfuscatedAccountId == null ? "" : params.obfuscatedAccountId);
            String text = json.toString();
            // The signature is a Base64 SHA-256 digest of the JSON, not Play's RSA signature, so
            // it will not verify against an app's public key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            return new Purchase(params.skuDetails.getType(), text, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | java.io.IOException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored, and build() checks nothing; the library's build() throws
         * IllegalArgumentException without pending purchases enabled or a listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}

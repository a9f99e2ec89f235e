/*
 * Stand-in for Google Play Billing 3's Purchase: the store's JSON of one purchase (productId,
 * purchaseToken, obfuscatedAccountId, ...), its signature and whether it was acknowledged.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    final String type;
    private final String originalJson;
    private final String signature;
    boolean acknowledged;

    Purchase(String type, String originalJson, String signature) {
        this.type = type;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    private String field(String name) {
        try {
            return new JSONObject(originalJson).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getSku() {
        return field("productId");
    }

    public String getPurchaseToken() {
        return field("purchaseToken");
    }

    public int getPurchaseState() {
        // Always 1 (PURCHASED) here; the library reads the JSON's purchaseState and can report
        // PENDING (2).
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Holds no response code, unlike the library's PurchasesResult.
     */
    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

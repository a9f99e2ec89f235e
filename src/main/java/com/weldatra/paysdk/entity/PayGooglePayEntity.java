/*
 * Mutable holder pairing a key string with an order id; both private fields start null and change
 * only through their setters.
 */
package com.weldatra.paysdk.entity;

public class PayGooglePayEntity {

    private String googleKey;
    private String orderId;

    public String getGoogleKey() {
        return googleKey;
    }

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey;
    }


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }


}

/*
 * Keeps the current order and the share listener in static fields, so readers always see whatever
 * was set last.
 */
package com.weldatra.open;

/**
 * 当前订单与分享结果监听
 */
public class ApiCallback {

    private static OrderInfo order;
    private static IGPShareObsv shareObsv;

    public static OrderInfo order() {
        return order;
    }

    /**
     * MCApiFactory.pay stores the order here just before it starts the order request.
     */
    public static void setOrder(OrderInfo orderInfo) {
        order = orderInfo;
    }

    public static IGPShareObsv getShareObsv() {
        return shareObsv;
    }

    public static void setShareObsv(IGPShareObsv obsv) {
        shareObsv = obsv;
    }
}

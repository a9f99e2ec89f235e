/*
 * Mutable bean that carries one purchase from the game into the pay flow, with no validation at
 * all. Each String field starts as null except isSubscription, which starts as "0", and priceFen
 * starts at 0.
 */
package com.weldatra.open;

/**
 * 游戏下单信息
 */
public class OrderInfo {

    private String productID;
    /**
     * Whole-number price in the unit the name gives; zero or negative values are accepted as they
     * are.
     */
    private int priceFen;
    private String extendInfo;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleVIP;
    private String roleLevel;
    /** "1" 订阅商品，其他为内购商品 */
    private String isSubscription = "0";
    private String oldPurchaseID;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public int getPriceFen() {
        return priceFen;
    }

    public void setPriceFen(int priceFen) {
        this.priceFen = priceFen;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleVIP() {
        return roleVIP;
    }

    public void setRoleVIP(String roleVIP) {
        this.roleVIP = roleVIP;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getIsSubscription() {
        return isSubscription;
    }

    /**
     * MCHConstant compares this value with "1" exactly, so values such as "true" or " 1" route the
     * order to the in-app endpoints.
     */
    public void setIsSubscription(String isSubscription) {
        this.isSubscription = isSubscription;
    }

    public String getOldPurchaseID() {
        return oldPurchaseID;
    }

    public void setOldPurchaseID(String oldPurchaseID) {
        this.oldPurchaseID = oldPurchaseID;
    }
}

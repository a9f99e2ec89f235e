/*
 * Lazily created singleton holding the game app id set by init, plus the account, user id and
 * token that LoginModel writes after a login. Request builders read the app id from here, and each
 * field is null until it is set.
 */
package com.weldatra.paysdk.bean;

/**
 * 游戏 appid 与已登录账号
 */
public class ChannelAndGameInfo {

    private static ChannelAndGameInfo instance;

    private String gameAppId;
    private String account;
    private String userId;
    private String token;

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ChannelAndGameInfo getInstance() {
        if (instance == null) {
            instance = new ChannelAndGameInfo();
        }
        return instance;
    }

    public String getGameAppId() {
        return gameAppId;
    }

    public void setGameAppId(String gameAppId) {
        this.gameAppId = gameAppId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Mutable bean for the user the server returns after login. LoginModel copies its userId, account
 * and token into ChannelAndGameInfo and into the Unity message, and reads no msg from it.
 */
package com.weldatra.paysdk.entity;

/**
 * 登录成功后服务器返回的用户
 */
public class UserLogin {

    private String userId;
    private String account;
    private String token;
    private String msg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

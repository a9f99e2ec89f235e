/*
 * Singleton that points at the logged-in user's info. Before any login getUserId returns "", so
 * callers test for empty rather than null.
 */
package com.weldatra.paysdk.bean;

/**
 * 个人中心：登录后保存当前用户
 */
public class PersonalCenterModel {

    private static PersonalCenterModel instance;

    /** 未登录时为 null */
    public ChannelAndGameInfo channelAndGame;

    public static synchronized PersonalCenterModel getInstance() {
        if (instance == null) {
            instance = new PersonalCenterModel();
        }
        return instance;
    }

    public String getUserId() {
        return channelAndGame == null ? "" : channelAndGame.getUserId();
    }
}

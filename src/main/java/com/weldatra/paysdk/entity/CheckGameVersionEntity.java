/*
 * Holds version-check data as one boolean flag, a message string, an int version and a download
 * URL string, each kept in a public field that also has a matching getter and setter.
 */
package com.weldatra.paysdk.entity;

public class CheckGameVersionEntity {

    public CheckGameVersionEntity() {

    }

    public boolean isUp;

    /**
     * The boolean getter keeps the field's name, so its setter is setUp rather than setIsUp.
     */
    public boolean isUp() {
        return isUp;
    }

    public void setUp(boolean isUp) {
        this.isUp = isUp;
    }


    public String upHintMsg;

    public String getUpHintMsg() {
        return upHintMsg;
    }

    public void setUpHintMsg(String upHintMsg) {
        this.upHintMsg = upHintMsg;
    }

    public int gameVersion;

    public int getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String gameDownUrl;

    public String getGameDownUrl() {
        return gameDownUrl;
    }

    public void setGameDownUrl(String gameDownUrl) {
        this.gameDownUrl = gameDownUrl;
    }
}

/*
 * Mutable static state shared across the SDK, with no locking. ThirdLoginTypeRequest replaces the
 * platform flags and LINEAPPID on every successful reply and sets HaveRequested only then, so a
 * failed request leaves it false. The bind flags and BindCount hold the current user's bindings.
 */
package com.weldatra.paysdk.common;

public class Constant {

    /** 语言 */
    public static int languageCode = 0;

    /** 是否显示提示 dialog */
    public static boolean SDK_SHOW_DIALOG = true;

    /** 游戏开启的登录方式，HaveRequested 表示已请求过 */
    public static boolean haveFacebook = false;
    public static boolean haveTwitter = false;
    public static boolean haveLine = false;
    public static boolean haveGoogle = false;
    public static boolean HaveRequested = false;

    /** LINE channel id，随登录方式返回 */
    public static String LINEAPPID = "";

    /** 当前用户的绑定状态 */
    public static boolean isBindFacebook = false;
    public static boolean isBindTwitter = false;
    public static boolean isBindLine = false;
    public static boolean isBindGoogle = false;
    public static int BindCount = 0;
}

/*
 * Null-safe emptiness checks: isEmpty counts only null or zero length, while isEmptyStr also
 * treats whitespace-only text such as "  " as empty.
 */
package com.weldatra.paysdk.utils;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** 空白字符串也算空 */
    public static boolean isEmptyStr(String str) {
        return str == null || str.trim().length() == 0;
    }
}

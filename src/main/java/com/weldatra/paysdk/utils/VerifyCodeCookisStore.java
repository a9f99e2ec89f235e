/*
 * Holds one process-wide Apache CookieStore in a mutable static field that is null until some code
 * assigns it.
 */
package com.weldatra.paysdk.utils;

import org.apache.http.client.CookieStore;

public class VerifyCodeCookisStore {
    public static CookieStore cookieStore = null;
}

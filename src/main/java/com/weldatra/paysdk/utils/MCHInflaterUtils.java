/*
 * Resolves resource ids by name within the app's own package through Resources.getIdentifier,
 * which returns 0 when nothing matches. getLayout and getControl fix the type to "layout" or "id".
 */
package com.weldatra.paysdk.utils;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class MCHInflaterUtils {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getControl(Context context, String name) {
        return getIdByName(context, "id", name);
    }
}

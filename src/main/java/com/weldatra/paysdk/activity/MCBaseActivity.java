/*
 * Base screen whose two helpers resolve a layout or view id from its resource name through
 * MCHInflaterUtils, so subclasses look resources up by name.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;

import com.weldatra.paysdk.utils.MCHInflaterUtils;

/**
 * SDK 界面基类：按名称取布局与控件 id
 */
public class MCBaseActivity extends Activity {

    protected int getLayout(String name) {
        return MCHInflaterUtils.getLayout(this, name);
    }

    protected int getId(String name) {
        return MCHInflaterUtils.getControl(this, name);
    }
}

/* Stand-in for the Twitter kit's Twitter (the kit is not served here): nothing to set up. */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    /**
     * Does nothing, unlike the Twitter kit, which sets up its shared instance here.
     */
    public static void initialize(Context context) {
    }
}

/* Stand-in for the Facebook SDK's ShareContent: what a share dialog posts, as intent extras. */
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
    public abstract void writeTo(Intent intent);
}

/* Stand-in for the Facebook SDK's SharePhotoContent: the photos to post. */
package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("photo_count", photos.size());
    }

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return content;
        }
    }
}

/* Stand-in for the Facebook SDK's ShareLinkContent: a link with a quote. */
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public class ShareLinkContent extends ShareContent {

    private String quote;
    private Uri contentUrl;

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("quote", quote);
        intent.putExtra("url", contentUrl == null ? null : contentUrl.toString());
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setQuote(String quote) {
            content.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}

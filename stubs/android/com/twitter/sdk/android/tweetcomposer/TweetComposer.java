/*
 * Stand-in for the Twitter kit's TweetComposer. createIntent() names the composer activity
 * (action COMPOSE_ACTION) with the tweet as extras; whoever plays Twitter sends the composer's
 * result broadcast (UPLOAD_SUCCESS, UPLOAD_FAILURE or TWEET_COMPOSE_CANCEL) as the real one does.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static final String COMPOSE_ACTION = "com.twitter.sdk.android.tweetcomposer.COMPOSE";

    public static class Builder {
        private final Intent intent = new Intent(COMPOSE_ACTION);

        public Builder(Context context) {
        }

        public Builder text(String text) {
            intent.putExtra("text", text);
            return this;
        }

        public Builder image(Uri image) {
            intent.putExtra("image", image == null ? null : image.toString());
            return this;
        }

        public Builder url(URL url) {
            intent.putExtra("url", url.toString());
            return this;
        }

        public Intent createIntent() {
            return intent;
        }
    }
}

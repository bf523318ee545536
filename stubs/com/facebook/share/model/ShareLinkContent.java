/*
 * Stand-in for the Facebook SDK's ShareLinkContent (a sign-in service, not rebuilt here).
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.extras.putString("link", String.valueOf(contentUrl));
            return this;
        }

        public Builder setQuote(String quote) {
            content.extras.putString("quote", quote);
            return this;
        }

        /**
         * Returns the builder's own content, not a new one as the SDK's build does.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}

/*
 * Stand-in for the Facebook SDK's SharePhotoContent (a sign-in service, not rebuilt here).
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;

public class SharePhotoContent extends ShareContent {

    public static class Builder {
        private final ArrayList<Bundle> photos = new ArrayList<>();

        /**
         * A null photo throws a NullPointerException here, where the SDK's addPhoto skips it.
         */
        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo.values);
            return this;
        }

        public SharePhotoContent build() {
            SharePhotoContent content = new SharePhotoContent();
            content.extras.putParcelableArrayList("photos", photos);
            return content;
        }
    }
}

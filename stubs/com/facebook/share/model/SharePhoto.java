/*
 * Stand-in for the Facebook SDK's SharePhoto (a sign-in service, not rebuilt here): a bitmap or an
 * image url, with a caption.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class SharePhoto {
    final Bundle values = new Bundle();

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            photo.values.putParcelable("bitmap", bitmap);
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            photo.values.putString("imageUrl", imageUrl == null ? null : imageUrl.toString());
            return this;
        }

        public Builder setCaption(String caption) {
            photo.values.putString("caption", caption);
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}

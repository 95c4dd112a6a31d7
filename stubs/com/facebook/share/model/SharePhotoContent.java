// Stand-in for Facebook's photo share content (stubs/): the photos to share, as extra "photos".
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

public class SharePhotoContent extends ShareContent {

    public static class Builder {
        private final ArrayList<Bitmap> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            // Keeps only the bitmap; Facebook's class keeps each SharePhoto, returned by
            // getPhotos().
            photos.add(photo.bitmap);
            return this;
        }

        public SharePhotoContent build() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList("photos", photos);
            return new SharePhotoContent(extras);
        }
    }

    private SharePhotoContent(Bundle extras) {
        super(extras);
    }
}

// Stand-in for Facebook's link share content (stubs/): the link to share, as extra "contentUrl".
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent extends ShareContent {

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            Bundle extras = new Bundle();
            extras.putParcelable("contentUrl", contentUrl);
            return new ShareLinkContent(extras);
        }
    }

    private ShareLinkContent(Bundle extras) {
        super(extras);
    }
}

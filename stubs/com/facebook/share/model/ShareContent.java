// Stand-in for Facebook's share content (stubs/): what a dialog shows, as extras for its screen's intent.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {

    private final Bundle extras;

    ShareContent(Bundle extras) {
        this.extras = extras;
    }

    /** The content, described as extras for the dialog's intent. */
    public Bundle getExtras() {
        return extras;
    }
}

// Stand-in for Facebook's game request content (stubs/): the request's message, as extra "message".
package com.facebook.share.model;

import android.os.Bundle;

public class GameRequestContent extends ShareContent {

    public static class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            Bundle extras = new Bundle();
            extras.putString("message", message);
            return new GameRequestContent(extras);
        }
    }

    private GameRequestContent(Bundle extras) {
        super(extras);
    }
}

/*
 * Login page showing only the Facebook button beside the account link.
 */
package com.q1.sdk.ui;

class FacebookLoginPage extends SocialLoginPage {
    FacebookLoginPage() {
        super(false,false,true);
    }
}

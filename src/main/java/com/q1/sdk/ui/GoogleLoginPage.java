/*
 * Login page showing only the Google button beside the account link.
 */
package com.q1.sdk.ui;

class GoogleLoginPage extends SocialLoginPage {
    GoogleLoginPage() {
        super(false,true,false);
    }
}

/*
 * Login page showing only the guest button beside the account link.
 */
package com.q1.sdk.ui;

class GuestLoginPage extends SocialLoginPage {
    GuestLoginPage() {
        super(true,false,false);
    }
}

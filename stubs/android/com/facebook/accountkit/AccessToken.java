// Stand-in for the Facebook Account Kit phone sign-in service: the token handed back after a phone
// was entered on the stand-in AccountKitActivity.
package com.facebook.accountkit;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

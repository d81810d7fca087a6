// Stand-in for the Facebook Account Kit phone sign-in service: how the user signs in (phone only).
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}

// Stand-in for the Facebook Account Kit phone sign-in service: the verified phone, as typed.
package com.facebook.accountkit;

public class PhoneNumber {
    private final String number;

    PhoneNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}

// Stand-in for the Facebook Account Kit phone sign-in service: remembers the phone last entered on
// the stand-in AccountKitActivity in this process and answers getCurrentAccount with it.
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

public final class AccountKit {
    /** The phone verified in this process, or null. */
    private static String verifiedPhone;

    private AccountKit() {
    }

    /** Called by AccountKitActivity when a phone is entered. */
    public static void setVerifiedPhone(String phone) {
        verifiedPhone = phone;
    }

    /** Posts onSuccess (ID = the phone's digits) or, with no verified phone, onError to the main looper. */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final String phone = verifiedPhone;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phone != null) {
                    callback.onSuccess(new Account(phone.replaceAll("[^0-9]", ""), new PhoneNumber(phone)));
                } else {
                    callback.onError(new AccountKitError(AccountKitError.Type.NO_ACCOUNT));
                }
            }
        });
    }
}

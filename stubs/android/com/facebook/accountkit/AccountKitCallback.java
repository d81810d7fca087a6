// Stand-in for the Facebook Account Kit phone sign-in service: the callback of AccountKit.getCurrentAccount.
package com.facebook.accountkit;

public interface AccountKitCallback<T> {
    void onSuccess(T result);

    void onError(AccountKitError error);
}

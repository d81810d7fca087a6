// Stand-in for the Facebook Account Kit phone sign-in service: an error reported by the stand-in.
package com.facebook.accountkit;

public class AccountKitError {
    public enum Type {
        NO_ACCOUNT("No phone number has been verified");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }
}

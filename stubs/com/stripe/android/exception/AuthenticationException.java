// Stand-in for Stripe's Android SDK: thrown when the client is made without a publishable key.
package com.stripe.android.exception;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}

// Stand-in for Stripe's Android SDK: a billing stand-in with no payment service behind it, so it refuses every card.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;

/**
 * Answers unpaid: createToken calls back onError for every card. Callbacks arrive on the main
 * thread.
 */
public class Stripe {

    private final String publishableKey;

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new AuthenticationException("Invalid publishable key: none given");
        }
        this.publishableKey = publishableKey;
    }

    public void createToken(final Card card, final TokenCallback callback) {
        Runnable answer;
        if (!card.validateCard()) {
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalArgumentException("Your card's details are invalid."));
                }
            };
        } else {
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalStateException("Your card was declined."));
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}

// Stand-in for Stripe's Android SDK: a billing stand-in with no payment service behind it, so it refuses every card.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

/**
 * Answers unpaid: createToken calls back onError for every card, unless a test has called
 * {@link #acceptCardsForTest(boolean)}; then a card that passes its local checks gets a token with
 * a locally made id. Callbacks arrive on the main thread.
 */
public class Stripe {

    private static volatile boolean acceptCardsForTest;

    private final String publishableKey;

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new AuthenticationException("Invalid publishable key: none given");
        }
        this.publishableKey = publishableKey;
    }

    /** Test hook: lets tokens be made for valid cards (true), or refuses all cards again (false). */
    public static void acceptCardsForTest(boolean accept) {
        acceptCardsForTest = accept;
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
        } else if (!acceptCardsForTest) {
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalStateException("Your card was declined."));
                }
            };
        } else {
            final Token token = new Token("tok_local_" + UUID.randomUUID().toString().replace("-", ""));
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}

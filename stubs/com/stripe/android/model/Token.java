// Stand-in for Stripe's Android SDK: a card token. The Stripe stand-in refuses every card, so it makes none.
package com.stripe.android.model;

public class Token {

    private String id;

    public String getId() {
        return id;
    }
}

// Stand-in for Google Play services base: the Google sign-in button, a frame around one text label.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends FrameLayout {

    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setText("Sign in with Google");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    /**
     * Only the minimum width changes, so icon-only size still shows the label, unlike Play
     * services, which shows just the icon.
     */
    public void setSize(int buttonSize) {
        setMinimumWidth(buttonSize == SIZE_WIDE ? (int) (220 * getResources().getDisplayMetrics().density) : 0);
    }

    public void setScopes(Scope[] scopes) {
    }
}

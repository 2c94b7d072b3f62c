/*
 * A Spinner that clears AdapterView's remembered old selection before each setSelection call. As a
 * result, selecting the position already shown still counts as a change, and the item-selected
 * listener fires again.
 */
package co.calvirio.drivesafe.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class SpinnerReselect extends Spinner {

    public SpinnerReselect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerReselect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpinnerReselect(Context context) {
        super(context);
    }

    // Resets AdapterView's private old selection so that reselecting the same item fires the listener again
    private void clearOldSelectedPosition() {
        try {
            // Three hops from the runtime class reach AdapterView, by way of Spinner and
            // AbsSpinner; the count holds only while the object's class is SpinnerReselect itself.
            Class<?> superclass3 = getClass().getSuperclass().getSuperclass().getSuperclass();
            Field mOldSelectedPosition = superclass3.getDeclaredField("mOldSelectedPosition");
            mOldSelectedPosition.setAccessible(true);
            mOldSelectedPosition.setInt(this, AdapterView.INVALID_POSITION);
        } catch (Exception ex) {
            // Any reflection failure is only logged, and setSelection then proceeds with the
            // normal no-repeat behaviour.
            Log.d("Exception Private", "ex", ex);
        }
    }

    @Override
    public void setSelection(int position) {
        clearOldSelectedPosition();
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        clearOldSelectedPosition();
        super.setSelection(position, animate);
    }
}
